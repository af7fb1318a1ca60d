package com.ixvoria.smarttoolkit;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.ixvoria.supertoolbox.R;

/**
 * Square dial drawn in unit coordinates: onDraw scales the canvas by the smaller side so that 0..1
 * spans the view. The main needle animates toward targetValue, and the tail needle rests at
 * secondaryValue.
 */
public final class SpeedGauge extends View {

	private Paint needlePaint;
	private Paint tailNeedlePaint;
	private Paint centerPaint;
	private Paint centerRingPaint;
	private RectF arcBounds;
	private Paint arcPaint;
	private Path needlePath;
	private Paint valuePaint;
	private Paint unitPaint;

	private Drawable background;

	private Bitmap backBuffer;
	String unitLabel = "km/h";
	private int lastValue = 0;
	private int previousValue = 0;
	private long lastDrawTime = 0l;
	private boolean smooth = true;

	private boolean showDial = true; // Whether we should show the dial or not
	private boolean showLabels = true; // Whether we should show the labels or
										// not

	private boolean showTicks = false; // Whether we should show the tick marks
										// or not
	private int tickCount = 178; // Number of ticks to display
	private int majorTickStep = 10; // Number of ticks between major tick marks
	private int minorTickCount = 2; // Number of minor ticks between major ticks
	private int ringColor = 0x9f004d0f;
	private int startAngle = 130; // Offset subtracted when converting values to angles
	private int minValue = 0; // Minimum value on the gauge
	private int maxValue = 260; // Maximum value on the gauge
	private int tickColor = 0x9f00ff00; // Color of the tick marks
	private int lowColor = 0x00000000; // Color of the low (secondary)
										// notification segment
	private int lowLabelValue = 45; // Value of the low (secondary) notification
									// segment
	private int highColor = 0x9fff8800; // Color of the high (primary)
										// notification segment
	private int highLabelValue = 45; // Value of the high (primary) notification
										// segment
	private int labelSpacing = 80; // Distance of labels in tick marks from the
									// edge of the control
	private int arcColor = 0x9fff0000;
	private int arcSpacing = 80;
	private int arcRadius = 120;

	/**
	 * Computed at construction from the declared 178, before readAttributes runs, so a tickCount
	 * attribute does not change it: 360/178 ≈ 2.022.
	 */
	private final float angleScale = 360.f / tickCount; // Pre-calculate for
														// faster computation
	private boolean dialInitialized = false; // Needles are drawn only once a
												// value has been set
	private float currentValue = 0;

	private int targetValue = 0; // Value the dial animates towards
	private int secondaryValue = 0; // Secondary value in tick, rendered in
									// another color

	// For smooth animation
	private float dialVelocity = 0;
	private float dialAcceleration = 0;
	private long lastDialMoveTime = -1l;

	/**
	 * Spring-like step. Acceleration is 5 times the remaining distance, applied only while speed
	 * is under 90 units per second, and overshoot snaps to the target. Elapsed time comes from the
	 * wall clock.
	 */
	private void animateDial(long deltaTime) {

		// Do we have anything to animate?
		if (Math.abs(currentValue - targetValue) > 0.01f) {

			// -1 means at rest. The first call stamps the time and recurses once with dt near 0.
			if (lastDialMoveTime != -1l) {

				// How much time has passed since we last drew this animation
				// frame?
				float dt = (System.currentTimeMillis() - lastDialMoveTime) / 1000.0f;

				// Remember which way we were moving
				float oldDirection = Math.signum(dialVelocity);

				// Only accelerate towards the target while the dial is moving
				// slowly.

				if (Math.abs(dialVelocity) < 90) {
					dialAcceleration = (targetValue - currentValue) * 5.f;
				} else {
					dialAcceleration = 0.f;
				}

				// Update velocities and positions
				currentValue += dialVelocity * dt;
				dialVelocity += dialAcceleration * dt;

				// Check/adjust for overshoot (we don't allow this)
				if ((targetValue - currentValue) * oldDirection < oldDirection * 0.01f) {
					// With oldDirection +1 this is reached within 0.01 of the target or past it.
					// From rest oldDirection is 0, the test becomes 0 < 0, and the first step
					// never snaps.
					currentValue = targetValue;
					dialVelocity = 0.f;
					dialAcceleration = 0.f;
					lastDialMoveTime = -1l;
				} else {
					lastDialMoveTime = System.currentTimeMillis();
				}

				// Schedules another onDraw, which calls this again until the dial snaps.
				invalidate();
			} else {
				// What time is it?
				lastDialMoveTime = System.currentTimeMillis();

				// Call again to use the new lastDialMoveTime value to
				// kick-start the animation.
				animateDial(deltaTime);
				return;
			}
		}
	}

	/**
	 * UNSPECIFIED falls back to 250 px.
	 */
	private int chooseDimension(final int pMeasureSpecMode, final int pMeasureSpecSize) {
		switch (pMeasureSpecMode) {
		case MeasureSpec.EXACTLY:
		case MeasureSpec.AT_MOST:
			return pMeasureSpecSize;
		default:
			return getPreferredSize();
		}
	}

	private void drawBackground(Canvas canvas) {
		// Unit bounds fill the view because the canvas is already scaled.
		background.setBounds(0, 0, 1, 1);
		background.draw(canvas);
	}

	private void drawNeedles(Canvas canvas) {
		if (dialInitialized) {

			// The tail needle is drawn first so the main needle lies on top. The center disk is
			// drawn last, over both needle bases.
			float tailAngle = valueToAngle(secondaryValue);

			// Draw the secondary needle
			canvas.save();
			canvas.rotate(tailAngle, .5f, .5f);
			canvas.drawPath(needlePath, tailNeedlePaint);
			canvas.restore();

			float angle = valueToAngle((smooth ? currentValue : targetValue));

			// Draw the needle
			canvas.save();
			canvas.rotate(angle, .5f, .5f);
			canvas.drawPath(needlePath, needlePaint);
			canvas.restore();

			// Draw the disk in the center
			canvas.drawCircle(.5f, .5f, .05f, centerPaint);
			canvas.drawCircle(.5f, .5f, .05f, centerRingPaint);
		}
	}

	private void drawLabels(Canvas canvas) {
		float uSize = unitPaint.getTextSize();
		float tSize = valuePaint.getTextSize();
		canvas.save();
		// Text is laid out in a 100×100 space with sizes times 100, so 0.16 becomes 16. Each arc
		// is about 1 unit tall, so text runs almost flat along its top half.
		canvas.scale(0.01f, 0.01f);
		RectF uSpeedArcBounds = new RectF();
		uSpeedArcBounds.set(10, 35, 90, 36);
		Path uSpeedPath = new Path();
		uSpeedPath.addArc(uSpeedArcBounds, 180, 180);
		RectF tSpeedArcBounds = new RectF();
		tSpeedArcBounds.set(10, 85 - 2.5f, 90, 85 - 2.4f);
		Path tSpeedPath = new Path();
		tSpeedPath.addArc(tSpeedArcBounds, 180, 180);
		unitPaint.setTextSize(uSize * 100.f);
		valuePaint.setTextSize(tSize * 100.f);
		canvas.drawTextOnPath(unitLabel, uSpeedPath, 0.f, 0.f, unitPaint);
		// Smooth mode shows the integer part of the animated value.
		canvas.drawTextOnPath(Integer.toString((smooth ? ((int) currentValue) : targetValue)), tSpeedPath, 0.f, 0.f,
				valuePaint);
		canvas.restore();
		// The sizes must be restored here, or the ×100 would compound on every frame.
		unitPaint.setTextSize(uSize);
		valuePaint.setTextSize(tSize);

		canvas.drawPath(uSpeedPath, unitPaint);
		canvas.drawPath(tSpeedPath, valuePaint);
	}

	/**
	 * Reads the styled attributes of this view and prepares the paints.
	 *
	 * @param context
	 * @param aSet
	 */
	private void readAttributes(Context context, AttributeSet aSet) {
		// Hardware acceleration ignores setShadowLayer on non-text shapes before API 28, so the
		// needle shadow needs a software layer.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		this.context = context;
		if (context != null && aSet != null) {
			TypedArray a = context.obtainStyledAttributes(aSet, R$styleable.attributeIds);

			// Any attribute that is not set keeps the field's default.
			showTicks = a.getBoolean(18, showTicks);
			showLabels = a.getBoolean(16, showLabels);
			showDial = a.getBoolean(17, showDial);
			tickCount = a.getInt(19, tickCount);
			majorTickStep = a.getInt(0, majorTickStep);
			minorTickCount = a.getInt(1, minorTickCount);
			tickColor = a.getInt(6, tickColor);
			ringColor = a.getInt(13, ringColor);
			minValue = a.getInt(15, minValue);
			maxValue = a.getInt(14, maxValue);
			startAngle = a.getInt(12, startAngle);
			lowColor = a.getInt(8, lowColor);
			lowLabelValue = a.getInt(7, lowLabelValue);
			highColor = a.getInt(9, highColor);
			highLabelValue = a.getInt(11, highLabelValue);
			labelSpacing = a.getInt(10, labelSpacing);
			arcColor = a.getInt(3, arcColor);
			arcSpacing = a.getInt(5, arcSpacing);
			arcRadius = a.getInt(4, arcRadius);
		}
		valueToAngle(minValue);
		valueToAngle(maxValue);
		valueToAngle(lowColor);
		valueToAngle(lowLabelValue);
		valueToAngle(highLabelValue);
		valueToAngle(labelSpacing);
		valueToAngle(arcSpacing);
		valueToAngle(arcRadius);

		// Load background drawable
		background = this.getResources().getDrawable(R.drawable.speed_dial);

		initPaints();
	}

	private void initPaints() {

		// Initialize the paint that's used for drawing the needle
		needlePaint = new Paint();
		needlePaint.setAntiAlias(true);
		needlePaint.setColor(0xffff2f2c);
		needlePaint.setShadowLayer(0.01f, -0.005f, -0.005f, 0x7f000000);
		needlePaint.setStyle(Paint.Style.FILL);

		// Initialize the paint that's used for drawing the tail needle
		// (secondary)
		tailNeedlePaint = new Paint();
		tailNeedlePaint.setAntiAlias(true);
		tailNeedlePaint.setColor(0xff777777);
		tailNeedlePaint.setStyle(Paint.Style.FILL);

		// Initialize the paint that's used for drawing the center pivot of the
		// needle
		centerPaint = new Paint();
		centerPaint.setAntiAlias(true);
		centerPaint.setColor(0xff222222);
		centerPaint.setStyle(Paint.Style.FILL);

		// Initialize the paint that's used for drawing the ring around the
		// center
		centerRingPaint = new Paint();
		centerRingPaint.setAntiAlias(true);
		centerRingPaint.setColor(0xff888888);
		centerRingPaint.setStyle(Paint.Style.STROKE);

		// Initialize the paint that's used for drawing the rounded box behind
		// the value
		arcPaint = new Paint();
		arcPaint.setAntiAlias(true);
		arcPaint.setColor(0xffff2f2c);
		arcPaint.setStyle(Paint.Style.FILL);

		valuePaint = new Paint();
		valuePaint.setAntiAlias(true);
		valuePaint.setColor(Color.BLACK);
		valuePaint.setTextSize(0.16f);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		// Uses this.context, so initPaints must run after readAttributes stores it.
		Typeface digital = Typeface.createFromAsset(context.getAssets(), "fonts/digital-7.ttf");
		valuePaint.setTypeface(digital);

		unitPaint = new Paint();
		unitPaint.setAntiAlias(true);
		unitPaint.setColor(Color.WHITE);
		unitPaint.setTextSize(0.06f);
		unitPaint.setTextAlign(Paint.Align.CENTER);

		// Rounded box at the bottom of the gauge
		arcBounds = new RectF(0.35f, 0.70f, 0.65f, 0.85f);

		// Define the needle path so that we can use it to draw both the primary
		// and
		// secondary needles.
		needlePath = new Path();
		// The needle points straight up, from just below the center (0.5, 0.6) to its tip at
		// y≈0.1. Angle 0 is up, and drawNeedles rotates it about (0.5, 0.5).
		needlePath.moveTo(0.5f, 0.6f);
		needlePath.lineTo(0.48f, 0.593f);
		needlePath.lineTo(0.495f, 0.099999994f);
		needlePath.lineTo(0.505f, 0.099999994f);
		needlePath.lineTo(0.52f, 0.593f);
		needlePath.lineTo(0.5f, 0.6f);
	}

	private int getPreferredSize() {
		return 250;
	}

	private void createBackBuffer() {
		if (backBuffer != null) {
			backBuffer.recycle();
		}
		// Square of the smaller side. createBitmap rejects a zero side, so this needs a non-empty
		// size.
		backBuffer = Bitmap.createBitmap(Math.min(getHeight(), getWidth()), Math.min(getHeight(), getWidth()),
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(backBuffer);
		float scale = Math.min(getHeight(), getWidth());
		c.scale(scale, scale);
	}

	/**
	 * With startAngle 130, value 130 maps to 0° (up), 0 to about −131.5°, and 260 to about
	 * +131.5°.
	 */
	private float valueToAngle(float value) {
		return (value - startAngle) / 2.0f * angleScale;
	}

	Context context;

	public SpeedGauge(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);

		readAttributes(context, attributeSet);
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
	protected void onDraw(Canvas canvas) {
		float scale = Math.min(getHeight(), getWidth());
		canvas.save();
		canvas.scale(scale, scale);

		drawBackground(canvas);

		// Make sure the needle is on the screen
		if (currentValue < minValue) {
			// Clamped every frame so that an extrapolated target cannot carry the needle off the
			// dial.
			currentValue = minValue;
		}
		if (currentValue > maxValue) {
			currentValue = maxValue;
		}

		if (showDial) {
			drawNeedles(canvas);
		}

		canvas.drawRoundRect(arcBounds, 0.015f, 0.015f, arcPaint);
		drawLabels(canvas);

		canvas.restore();
		// The animation step runs after drawing and takes effect on the next frame.
		if (lastDrawTime == 0) {
			animateDial(1000l);
		} else {
			animateDial(System.currentTimeMillis() - lastDrawTime);
			lastDrawTime = System.currentTimeMillis();
		}
	}

	@Override
	protected void onMeasure(final int pWidthMeasureSpec, final int pHeightMeasureSpec) {
		final int widthMode = MeasureSpec.getMode(pWidthMeasureSpec);
		final int widthSize = MeasureSpec.getSize(pWidthMeasureSpec);
		final int heightMode = MeasureSpec.getMode(pHeightMeasureSpec);
		final int heightSize = MeasureSpec.getSize(pHeightMeasureSpec);

		int chosenWidth = chooseDimension(widthMode, widthSize);
		int chosenHeight = chooseDimension(heightMode, heightSize);

		// For example, 300 by 500 gives 300 by 300, and both UNSPECIFIED gives 250 by 250.
		int chosenDimension = Math.min(chosenWidth, chosenHeight);

		setMeasuredDimension(chosenDimension, chosenDimension);
	}

	/**
	 * Expects the Bundle built by onSaveInstanceState with these keys. secondaryValue and the
	 * lastValue/previousValue history are not kept.
	 */
	@Override
	protected void onRestoreInstanceState(final Parcelable pState) {
		final Bundle bundle = (Bundle) pState;
		super.onRestoreInstanceState(bundle.getParcelable("superState"));
		this.dialInitialized = bundle.getBoolean("dialInitialized");
		this.currentValue = bundle.getFloat("currentValue");
		this.targetValue = bundle.getInt("targetValue");
		this.dialVelocity = bundle.getFloat("dialVelocity");
		this.dialAcceleration = bundle.getFloat("dialAcceleration");
		this.lastDialMoveTime = bundle.getLong("lastDialMoveTime");
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		final Parcelable superState = super.onSaveInstanceState();
		final Bundle bundle = new Bundle();
		bundle.putParcelable("superState", superState);
		bundle.putBoolean("dialInitialized", this.dialInitialized);
		bundle.putFloat("currentValue", this.currentValue);
		bundle.putInt("targetValue", this.targetValue);
		bundle.putFloat("dialVelocity", this.dialVelocity);
		bundle.putFloat("dialAcceleration", this.dialAcceleration);
		bundle.putLong("lastDialMoveTime", this.lastDialMoveTime);
		return bundle;
	}

	@Override
	protected void onSizeChanged(final int pWidth, final int pHeight, final int pOldWidth, final int pOldHeight) {
		createBackBuffer();
	}

	public void setImperial(boolean imperial) {
		// Only the label changes. Values are not converted.
		unitLabel = imperial ? "mph" : "km/h";
		invalidate();
	}

	public void setSmooth(boolean smooth) {
		// Takes effect on the next redraw.
		this.smooth = smooth;
	}

	/**
	 * Clamps, jumps the needle to the reading, and aims the animation at an extrapolated target: v
	 * + 0.5·(v − last) + 0.3·(last − prev). For example, readings 40, 50, 60 give 68. A zero
	 * anywhere in the history disables the extrapolation. The target itself is not clamped, but
	 * onDraw keeps the needle in range.
	 */
	public void setValue(int value) {
		if (value < minValue) {
			value = minValue;
		}
		if (value > maxValue) {
			value = maxValue;
		}

		if (lastValue == 0 || previousValue == 0) {
			targetValue = value;
		} else {
			targetValue = (int) (value + (value - lastValue) * 0.5d + (lastValue - previousValue) * 0.3d);
		}

		currentValue = value;
		dialInitialized = true;
		invalidate();
		previousValue = lastValue;
		lastValue = value;
	}

	/**
	 * Specifies the value at which the second (tail) needle "rests".
	 *
	 * @param value
	 *            The value at which the tail needle points.
	 */
	public void setSecondaryValue(int value) {
		if (value < minValue) {
			value = minValue;
		}
		if (value > maxValue) {
			value = maxValue;
		}
		// Shown at once, without animation.
		secondaryValue = value;
		dialInitialized = true;
		invalidate();
	}
}
