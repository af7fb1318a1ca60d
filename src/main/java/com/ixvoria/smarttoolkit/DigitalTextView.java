package com.ixvoria.smarttoolkit;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that shows its text in the digital font from the assets.
 */
public class DigitalTextView extends TextView {

    public DigitalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/digital-7.ttf"));
    }
}
