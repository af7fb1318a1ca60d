/*
 * Turns a finger position on the ruler view into a distance from its top-left corner in inches or
 * centimeters. onResume works out pixels per inch from the display metrics, applies the app's
 * calibration factor, picks the unit and resizes the ruler image; the touch listener and
 * formatDimensions then use those values to label the crosshair. A dialog shown on create offers
 * to open the calibration screen.
 */
package com.ixvoria.smarttoolkit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ixvoria.supertoolbox.R;

import java.text.DecimalFormat;

public class RulerMainActivity extends Activity {
    float horizontalDpi = DisplayMetrics.DENSITY_DEFAULT; // pixels per inch, horizontally
    float verticalDpi = DisplayMetrics.DENSITY_DEFAULT; // pixels per inch, vertically
    float touchX = 0;
    float touchY = 0;
    RulerLineView rulerView;
    DecimalFormat formatter = new DecimalFormat("#0.00");
    String unit="cm";
    private ImageView rulerImage;
    App app;

    /**
     * Divides pixel offsets by pixels per inch to get inches, multiplied by 2.54 for centimeters
     * unless imperial units are set; touchX 320 at 160 dpi gives 2 in, shown as 5.08 in metric.
     * The unit text is the field set in onResume.
     */
    public String formatDimensions() {
        float lengthX = touchX / horizontalDpi; // inches
        float lengthY = touchY / verticalDpi; // inches
        if (!app.imperialUnits) {
            // switch to centimeters
            lengthX *= 2.54;
            lengthY *= 2.54;
        }
        // Negative distances are shown as zero.
        if (lengthX<0) {
            lengthX =0;
        }
        if (lengthY<0) {
            lengthY=0;
        }
        return formatter.format(lengthX) + " X " + formatter.format(lengthY) + " "+unit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.applyLanguage(this);

        setContentView(R.layout.ruler_activity_main);

        app = (App) getApplication();

        App.showInterstitial(this);

        rulerImage=(ImageView)findViewById(R.id.imageViewRuler);

        rulerView = (RulerLineView) findViewById(R.id.rulerLineView);

        rulerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only move events update the mark; returning true for every event claims the
                // gesture, so later move events keep arriving.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (rulerView != null) {
                        touchX = event.getX();
                        touchY = event.getY();

                        rulerView.updateCrosshair(touchX, touchY,
                                formatDimensions());
                    }
                }
                return true;
            }
        });



        // Shown on each creation; the positive button opens the calibration screen and the
        // negative one only closes the dialog.
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setMessage(R.string.ruler_warning).setCancelable(true).setPositiveButton(R.string.calibrate,new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                startActivity(new Intent(getBaseContext(),RulerPrefsActivity.class));
            }

        }).setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.cancel();
            }
        });
        AlertDialog alert=builder.create();
        alert.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.ruler, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent=null;
        // Settings and calibration each open their own screen and pro opens a store page; every
        // item then reaches the superclass.
        switch (item.getItemId()) {
        case R.id.menu_settings:
            intent = new Intent(this,
                    PrefsActivity.class);
            startActivity(intent);
            break;
        case R.id.menu_calibrate:
            intent = new Intent(this,
                    RulerPrefsActivity.class);
            startActivity(intent);
            break;
        case R.id.menu_pro:
            intent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.example.proapp"));
            startActivity(intent);
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Get display metrics
        final Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        horizontalDpi = metrics.xdpi;
        verticalDpi = metrics.ydpi;
        // Density as dots per inch, e.g. 2.0 * 160 = 320. A reported dpi above 1.3 or below 0.77
        // times this, such as 500 against 320 (limit 416), is replaced by it.
        float currentDensity = metrics.density * DisplayMetrics.DENSITY_DEFAULT;
        if ((horizontalDpi > (1.3*currentDensity))
                || (horizontalDpi < (0.77*currentDensity))) {
            horizontalDpi = currentDensity; // the reported dpi is too far from the density, so use the density instead
        }
        if ((verticalDpi > (1.3*currentDensity))
                || (verticalDpi < (0.77*currentDensity))) {
            verticalDpi = currentDensity; // the reported dpi is too far from the density, so use the density instead
        }
        // Calibration scales both axes by the same factor; a correction of 0.02 turns 320 into
        // 326.4 pixels per inch.
        horizontalDpi = horizontalDpi * (1 + app.rulerCorrection);
        verticalDpi = verticalDpi * (1 + app.rulerCorrection);
        // Unit text and ruler image follow the imperial setting, and the image is sized in pixels
        // from the corrected dpi so its size tracks any calibration.
        if (app.imperialUnits) {
            unit="in";
            rulerImage.setImageDrawable(getResources().getDrawable(
                    R.drawable.ruler_imperial));
            rulerImage.getLayoutParams().height = (int) Math.round(verticalDpi* 2.5);
            rulerImage.getLayoutParams().width=(int)Math.round(horizontalDpi*2.5);
            rulerImage.requestLayout();
        } else {
            unit="cm";
            rulerImage.setImageDrawable(getResources().getDrawable(
                    R.drawable.ruler_metric));
            int adjustedHeight = (int) Math.round(verticalDpi * 2.4803149606299213);
            int adjustedWidth = (int) Math.round(horizontalDpi * 2.4803149606299213);
            rulerImage.getLayoutParams().height = adjustedHeight;
            rulerImage.getLayoutParams().width= adjustedWidth;
            rulerImage.requestLayout();
        }
        // Refreshes the label with the new dpi and unit at the last touch point, so returning from
        // calibration or settings shows updated values.
        rulerView.updateCrosshair(touchX, touchY,
                formatDimensions());
    }
}
