/*
 * Hosts a drawing surface from the notepad layout and saves it on request: onCreate looks up the
 * DrawView, and the save menu item hands the work to DrawView.saveDrawing.
 */
package com.ixvoria.smarttoolkit;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.ixvoria.supertoolbox.R;

/**
 * A DrawView to draw on; the save item stores the drawing as a picture.
 */
public class NotepadMainActivity extends Activity {
    DrawView drawView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.applyLanguage(this);
        setContentView(R.layout.notepad_main);
        // Kept in a field so the menu handler reaches this same view; the cast needs the layout's
        // drawView id to be a DrawView.
        drawView = (DrawView) findViewById(R.id.drawView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notepad, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_save) {
            drawView.saveDrawing();
        }
        return super.onOptionsItemSelected(item);
    }
}
