/*
 * Collects the user's own question and starts the test screen only once the camera and the
 * microphone are granted. The click stores the question on App before asking for permissions, so
 * the question is already set if the start has to wait for the permission dialog.
 * onRequestPermissionsResult passes the results to PermissionHelper, which then starts the pending
 * intent or shows a denial toast.
 */
package com.ixvoria.smarttoolkit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixvoria.supertoolbox.R;

/**
 * Test setup: the user's own question becomes the sixth question (App.ownQuestion) of
 * PolygraphTestActivity, which needs the camera and the microphone.
 */
public class PolygraphMainActivity extends Activity {
    EditText questionEdit;
    Button startButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.applyLanguage(this);
        setContentView(R.layout.polygraph_main);
        questionEdit = (EditText) findViewById(R.id.editTextQuestion);
        startButton = (Button) findViewById(R.id.buttonStart);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((App) getApplication()).ownQuestion = questionEdit.getText().toString();
                Intent intent = new Intent(getBaseContext(), PolygraphTestActivity.class);
                // Groups 1 and 3 of PermissionHelper are the camera and the microphone; when both
                // are already granted, the test starts at once.
                PermissionHelper.startWithPermissions(PolygraphMainActivity.this, new int[] {1, 3}, intent);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionHelper.resumeAfterPermissions(grantResults);
    }
}
