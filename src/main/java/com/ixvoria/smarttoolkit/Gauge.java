/*
 * A square dial that draws in a unit coordinate space: onDraw scales the canvas by the shorter
 * side, so the background, the needle and the text work in 0 to 1 units. setValue clamps a value
 * to minValue and maxValue, stores it and marks the dial initialized. drawNeedle then rotates a
 * fixed needle path by the angle from angleFor, around a fixed pivot. Three labels follow short
 * arcs near the top. Layout attributes can override most settings, and the dial state is saved
 * into and restored from a Bundle.
 */
package com.ixvoria.smarttoolkit;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.ixvoria.supertoolbox.R;

public final class Gauge extends View {

    /**
     * Set once in the constructor as 360 / scaleRange.
     */
    private final float degreesPerUnit;
    /**
     * setValue sets both values together; the needle is drawn from targetValue, while onDraw
     * clamps currentValue.
     */
    private double currentValue;
    private double targetValue;
    /**
     * Stays false until setValue runs or a saved state restores it, and hides the needle until
     * then.
     */
    private boolean dialInitialized = false;
    /**
     * A square bitmap with a side of min(width, height), rebuilt on each non-zero size change.
     */
    private Bitmap cacheBitmap;
    private Drawable background;
    private Paint needlePaint;
    private Path needlePath;
    private Paint textPaint;
    /**
     * These three are saved and restored with the instance state.
     */
    private long lastDialMoveTime;
    private float dialVelocity;
    private float dialAcceleration;
    /**
     * Drawn on arcs at the left, centre and right; each is empty until its setter is called.
     */
    String leftLabel;
    String centerLabel;
    String rightLabel;
    private boolean showNeedle = true;
    private boolean showScale = true;
    private boolean showLabels = false;
    /**
     * The defaults below apply unless readAttributes finds a matching layout attribute.
     */
    private int scaleRange = 178;
    private int tickStep = 10;
    private int tickCount = 2;
    private int arcColor = -1627370225;
    /**
     * angleFor subtracts this from the value, so a value equal to it maps to 0 degrees.
     */
    private int zeroAngle = 130;
    /**
     * Bounds used by setValue and by onDraw to clamp values.
     */
    private int minValue = 0;
    private int maxValue = 260;
    private int labelColor = -1627324672;
    private int labelOffset = 0;
    private int labelSize = 45;
    private int tickColor = -1610643456;
    private int tickSize = 45;
    private int majorTickSize = 80;
    private int majorTickColor = -1610678272;
    private int markSize = 80;
    private int markOffset = 120;

    /**
     * EXACTLY and AT_MOST both take the offered size; UNSPECIFIED falls back to 250 pixels.
     */
    private int resolveDimension(int mode, int size) {
        switch (mode) {
            case MeasureSpec.EXACTLY:
            case MeasureSpec.AT_MOST:
                return size;
            default:
                return getPreferredSize();
        }
    }

    private void drawBackground(Canvas paramCanvas) {
        // The canvas is already scaled by the side length, so bounds of 0 to 1 fill the whole
        // square.
        this.background.setBounds(0, 0, 1, 1);
        this.background.draw(paramCanvas);
    }

    private void drawNeedle(Canvas paramCanvas) {
        if (!(this.dialInitialized))
            return;
        // With the defaults, a value of 260 gives (260 - 130) / 2 * 360 / 178, about 131.5
        // degrees, and a value of 0 gives about -131.5 degrees.
        float angle = angleFor((float) this.targetValue);
        paramCanvas.save();
        // The pivot sits just below the needle's base at y 0.68.
        paramCanvas.rotate(angle, 0.501F, 0.727F);
        paramCanvas.drawPath(this.needlePath, this.needlePaint);
        paramCanvas.restore();
    }

    private void readAttributes(Context paramContext, AttributeSet paramAttributeSet) {
        // Forces software rendering for this view.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Without a context or attributes the defaults stay, but the background and paints are
        // still set up.
        if ((paramContext != null) && (paramAttributeSet != null)) {
            // Each value is read by its position in R$styleable.attributeIds, with the current
            // field as the fallback.
            TypedArray localTypedArray = paramContext.obtainStyledAttributes(paramAttributeSet, R$styleable.attributeIds);
            this.showLabels = localTypedArray.getBoolean(18, this.showLabels);
            this.showScale = localTypedArray.getBoolean(16, this.showScale);
            this.showNeedle = localTypedArray.getBoolean(17, this.showNeedle);
            this.scaleRange = localTypedArray.getInt(19, this.scaleRange);
            this.tickStep = localTypedArray.getInt(0, this.tickStep);
            this.tickCount = localTypedArray.getInt(1, this.tickCount);
            this.zeroAngle = localTypedArray.getInt(12, this.zeroAngle);
            this.arcColor = localTypedArray.getInt(13, this.arcColor);
            this.minValue = localTypedArray.getInt(15, this.minValue);
            this.maxValue = localTypedArray.getInt(14, this.maxValue);
            this.labelColor = localTypedArray.getInt(6, this.labelColor);
            this.labelOffset = localTypedArray.getInt(8, this.labelOffset);
            this.labelSize = localTypedArray.getInt(7, this.labelSize);
            this.tickColor = localTypedArray.getInt(9, this.tickColor);
            this.tickSize = localTypedArray.getInt(11, this.tickSize);
            this.majorTickSize = localTypedArray.getInt(10, this.majorTickSize);
            this.majorTickColor = localTypedArray.getInt(3, this.majorTickColor);
            this.markSize = localTypedArray.getInt(5, this.markSize);
            this.markOffset = localTypedArray.getInt(4, this.markOffset);
            // Releases the TypedArray, so it must come after the last read.
            localTypedArray.recycle();
        }
        this.background = getResources().getDrawable(R.drawable.pitch_gauge);
        initPaints();
    }

    private void initPaints() {
        this.textPaint = new Paint();
        this.textPaint.setAntiAlias(true);
        this.textPaint.setColor(Color.WHITE);
        // In unit space 0.12 is 12 percent of the side.
        this.textPaint.setTextSize(0.12F);
        this.textPaint.setTextAlign(Paint.Align.CENTER);

        this.needlePaint = new Paint();
        this.needlePaint.setAntiAlias(true);
        this.needlePaint.setColor(Color.WHITE);
        this.needlePaint.setStyle(Paint.Style.FILL);
        // An upright thin rectangle from x 0.496 to 0.506 and y 0.23 to 0.68, which drawNeedle
        // rotates.
        this.needlePath = new Path();
        this.needlePath.moveTo(0.501F, 0.68F);
        this.needlePath.lineTo(0.496F, 0.68F);
        this.needlePath.lineTo(0.496F, 0.23F);
        this.needlePath.lineTo(0.506F, 0.23F);
        this.needlePath.lineTo(0.506F, 0.68F);
        this.needlePath.lineTo(0.501F, 0.68F);
    }

    private void createCache() {
        if (cacheBitmap != null)
            cacheBitmap.recycle();
        // Side of min(height, width); scaling its canvas by that side maps 0 to 1 onto the full
        // bitmap.
        this.cacheBitmap = Bitmap.createBitmap(Math.min(getHeight(), getWidth()), Math.min(getHeight(), getWidth()), Bitmap.Config.ARGB_8888);
        Canvas localCanvas = new Canvas(cacheBitmap);
        float f = Math.min(getHeight(), getWidth());
        localCanvas.scale(f, f);
    }

    private float angleFor(float value) {
        return (value - this.zeroAngle) / 2.0F * degreesPerUnit;
    }

    private int getPreferredSize() {
        return 250;
    }

    public Gauge(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        // Clears the dial state before readAttributes runs; -1 marks no dial move time.
        this.dialInitialized = false;
        this.currentValue = 0.0D;
        this.targetValue = 0.0D;
        this.dialVelocity = 0.0F;
        this.dialAcceleration = 0.0F;
        this.lastDialMoveTime = -1L;
        readAttributes(paramContext, paramAttributeSet);
        // After readAttributes, so a scaleRange set by the layout counts; the default of 178 gives
        // about 2.02° per unit.
        this.degreesPerUnit = 360.0F / this.scaleRange;
        // Empty rather than null, so onDraw has text to pass to drawTextOnPath before any setter
        // is called.
        leftLabel = "";
        centerLabel = "";
        rightLabel = "";

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas paramCanvas) {
        // onMeasure makes the view square, so the shorter side is usually the only side.
        float f = Math.min(getHeight(), getWidth());
        paramCanvas.save();
        paramCanvas.scale(f, f);
        drawBackground(paramCanvas);
        // Values restored from a Bundle bypass setValue, so clamping happens here as well.
        if (this.currentValue < this.minValue)
            this.currentValue = this.minValue;
        if (this.currentValue > this.maxValue)
            this.currentValue = this.maxValue;
        if (this.showNeedle)
            drawNeedle(paramCanvas);
        // Keeps the unit-space text size, 0.12, to restore after the label pass.
        f = this.textPaint.getTextSize();
        paramCanvas.save();
        // A second scale of 0.01 makes the coordinates run from 0 to 100 percent of the side.
        paramCanvas.scale(0.01F, 0.01F);

        RectF rec = new RectF();
        // This rectangle spans x -10 to 30 and is 1 unit high, so the 180 to 360 degree arc is the
        // upper edge of a flat ellipse centred near x 10, y 30.5. The centre arc is higher at y
        // 18.5, and the right arc mirrors the left one around x 90.
        rec.set(-10.0F, 30.000002F, 30.000002F, 31.0F);
        Path leftPath = new Path();
        leftPath.addArc(rec, 180.0F, 180.0F);
        rec = new RectF();
        rec.set(30.000002F, 18.0F, 70.0F, 19.0F);
        Path centerPath = new Path();
        centerPath.addArc(rec, 180.0F, 180.0F);

        rec = new RectF();
        rec.set(70.0F, 30.000002F, 110.0F, 31.0F);
        Path rightPath = new Path();
        rightPath.addArc(rec, 180.0F, 180.0F);

        // 0.12 * 100 gives 12 percent units, the same physical size as 0.12 in unit space.
        this.textPaint.setTextSize(f * 100.0F);

        paramCanvas.drawTextOnPath(this.leftLabel, leftPath, 0.0F, 0.0F, this.textPaint);
        paramCanvas.drawTextOnPath(this.centerLabel, centerPath, 0.0F, 0.0F, this.textPaint);
        paramCanvas.drawTextOnPath(this.rightLabel, rightPath, 0.0F, 0.0F, this.textPaint);

        // Back in unit space, the text size returns to 0.12.
        paramCanvas.restore();
        this.textPaint.setTextSize(f);

        paramCanvas.drawPath(leftPath, this.textPaint);
        paramCanvas.drawPath(centerPath, this.textPaint);
        paramCanvas.drawPath(rightPath, this.textPaint);

        // Matches the first save and undoes the unit scale.
        paramCanvas.restore();
    }

    @Override
    protected void onMeasure(int paramInt1, int paramInt2) {
        // With an exact width of 600 and an at-most height of 400, the view measures 400 by 400;
        // with both unspecified it measures 250 by 250.
        int i = MeasureSpec.getMode(paramInt1);
        paramInt1 = MeasureSpec.getSize(paramInt1);
        int j = MeasureSpec.getMode(paramInt2);
        paramInt2 = MeasureSpec.getSize(paramInt2);
        paramInt1 = resolveDimension(i, paramInt1);
        paramInt2 = resolveDimension(j, paramInt2);
        paramInt1 = Math.min(paramInt1, paramInt2);
        setMeasuredDimension(paramInt1, paramInt1);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable paramParcelable) {
        // This expects the Bundle built by onSaveInstanceState; the values come back as floats.
        Bundle b = (Bundle) paramParcelable;
        super.onRestoreInstanceState(b.getParcelable("superState"));
        this.dialInitialized = b.getBoolean("dialInitialized");
        this.currentValue = b.getFloat("currentValue");
        this.targetValue = b.getFloat("targetValue");
        this.dialVelocity = b.getFloat("dialVelocity");
        this.dialAcceleration = b.getFloat("dialAcceleration");
        this.lastDialMoveTime = b.getLong("lastDialMoveTime");
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable p = super.onSaveInstanceState();
        Bundle b = new Bundle();
        // The view's own state travels inside the Bundle under "superState".
        b.putParcelable("superState", p);
        b.putBoolean("dialInitialized", dialInitialized);
        // The doubles are narrowed to float to fit the Bundle keys read back on restore.
        b.putFloat("currentValue", (float) currentValue);
        b.putFloat("targetValue", (float) targetValue);
        b.putFloat("dialVelocity", dialVelocity);
        b.putFloat("dialAcceleration", dialAcceleration);
        b.putLong("lastDialMoveTime", lastDialMoveTime);
        return b;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Zero-size calls are skipped because Bitmap.createBitmap rejects a zero dimension.
        if ((w > 0) && (h > 0))
            createCache();
    }

    /**
     * The setters don't call invalidate, so new text appears on the next redraw, such as after
     * setValue.
     */
    public void setCenter(String value) {
        this.centerLabel = value;
    }

    public void setLeft(String value) {
        this.leftLabel = value;
    }

    public void setRight(String value) {
        this.rightLabel = value;
    }

    /**
     * With the default bounds, 300 becomes 260 and -5 becomes 0; invalidate then schedules onDraw.
     */
    public void setValue(double value) {
        if (value < this.minValue) {
            value = this.minValue;
        } else if (value > this.maxValue) {
            value = this.maxValue;
        }
        this.targetValue = value;
        this.currentValue = value;
        this.dialInitialized = true;
        invalidate();
    }
}
