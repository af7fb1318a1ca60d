package com.ixvoria.smarttoolkit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

/**
 * A view that draws a horizontal line from the left edge and a vertical
 * line from the top edge to a marked point, together with a text label.
 */
public class RulerLineView extends View {

    private float touchX;

    private float touchY;
    /**
     * Placeholder values until the constructor reads the real display metrics.
     */
    float density = DisplayMetrics.DENSITY_DEFAULT;
    int screenWidth = 360;
    int screenHeight = 480;
    private String label = "";

    private float crossStartX; //Drawing starting point for horizontal line
    private float crossEndY;   //Drawing ending point for horizontal line

    private float verticalStartX; //Drawing starting point for vertical line
    private float verticalStartY;
    private float verticalEndX;  //Drawing ending point for vertical line
    private float verticalEndY;

    private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint;

    public RulerLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setStyle(Paint.Style.STROKE);
        // A 1 dp stroke, truncated to whole pixels, for example 3 px at density 3.
        int strokeWidthPixel =(int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        strokePaint.setStrokeWidth(strokeWidthPixel);
        strokePaint.setColor(Color.RED);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.RED);
        textPaint.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        density = context.getResources().getDisplayMetrics().density;
        screenWidth = Math.round(context.getResources().getDisplayMetrics().widthPixels);
        screenHeight = Math.round(context.getResources().getDisplayMetrics().heightPixels);
    }

    /**
     * Updates the marked position and the label, clamping negative
     * coordinates to zero, and requests a redraw.
     */
    public void updateCrosshair(float x, float y, String text) {
        label = text;
        if (x<0){
            x=0;
        }
        if (y<0) {
            y=0;
        }
        // Horizontal line from (0, y) to (x, y). Vertical line from (x, 0) to (x, y).
        crossStartX =0;
        touchX = x;
        touchY = y;
        crossEndY =y;
        verticalStartX =x;
        verticalStartY=0;
        verticalEndX =x;
        verticalEndY=y;
        invalidate();
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        // Draw line
        canvas.drawLine(crossStartX, touchY, touchX, crossEndY, strokePaint);
        canvas.drawLine(verticalStartX, verticalStartY, verticalEndX, verticalEndY, strokePaint);
        // The label is centered on the screen width, 120 dp above the screen's bottom edge, using
        // screen size rather than view size.
        canvas.drawText(label, screenWidth/2, screenHeight - (120 * density), textPaint);
    }

}
