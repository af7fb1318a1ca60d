package app.availability;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

// The error dialog's button: starts the resolution intent for a result, then closes the dialog.
public final class ResolutionClickListener implements DialogInterface.OnClickListener {
    private final Intent intent;
    private final Activity activity;
    private final int requestCode;

    public ResolutionClickListener(Intent intent, Activity activity, int requestCode) {
        this.intent = intent;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (intent != null) {
            activity.startActivityForResult(intent, requestCode);
        }
        dialog.dismiss();
    }
}
