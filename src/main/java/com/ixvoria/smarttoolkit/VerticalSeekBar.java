/*
 * Turns the standard seek bar vertical by swapping width and height while measuring and sizing,
 * and by rotating the canvas a quarter turn before the base class draws, so the track runs from
 * bottom to top. Touch moves are turned into progress from the Y coordinate instead of the base
 * class's horizontal logic, and the listener kept in changeListener is told of start, change and
 * stop. After a progress change, onSizeChanged is called again so the base class places the thumb
 * for the new value.
 */
package com.ixvoria.smarttoolkit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {

    private OnSeekBarChangeListener changeListener;
    /**
     * Last progress sent to the listener during a drag, so moves that land on the same value are
     * not reported twice.
     */
    private int lastProgress = 0;

    public VerticalSeekBar( Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    synchronized public int getMaximum() {
        return getMax();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Rotating by -90 and then shifting by -height puts the base class's x axis along the
        // view's height: x = 0 lands at the bottom edge and x = height at the top.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);

        // From Android 6.0 on, the thumb is drawn manually on the rotated canvas.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            Drawable d = this.getThumb();
            if (d != null)
            {
                // The thumb bounds are in the base class's unrotated track coordinates, so their
                // center is the pivot for turning the thumb upright.
                Rect bounds = d.getBounds();

                canvas.save();

                // Rotate the thumb back around its own center.
                canvas.rotate(90, bounds.exactCenterX(), bounds.exactCenterY());

                d.draw(canvas);

                canvas.restore();
            }
        }

        super.onDraw(canvas);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The specs are swapped so the base class sizes its horizontal layout against the view's
        // height, and the result is swapped back so the view takes a tall, narrow box.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // Swapped sizes make the base class lay out its track and thumb along the height, which
        // matches the rotated drawing.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {

        if (!isEnabled())
        {
            return false;
        }

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // Only the listener kept by setOnSeekBarChangeListener is told here; ACTION_DOWN
                // does not change progress.
                changeListener.onStartTrackingTouch(this);
                break;

            case MotionEvent.ACTION_MOVE:
                // The base class still sees the move for its own drag state; the progress it sets
                // is then replaced by the vertical value below.
                super.onTouchEvent(event);

                // Progress grows from the bottom to the top of the view.
                int progress = getMax() - (int) (getMax() * event.getY() / getHeight());

                if (progress < 0)
                    progress = 0;

                if (progress > getMax())
                    progress = getMax();

                setProgress(progress);

                if (progress != lastProgress) {
                    lastProgress = progress;
                    changeListener.onProgressChanged(this, progress, true);
                }

                // Update thumb position.
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;

            case MotionEvent.ACTION_UP:

                // Pressed and selected are cleared on release, after being set to true at the end
                // of each down and move.
                changeListener.onStopTrackingTouch(this);
                setPressed(false);
                setSelected(false);
                return true;

            case MotionEvent.ACTION_CANCEL:

                super.onTouchEvent(event);
                setPressed(false);
                setSelected(false);
                return true;

            default:
                return true;
        }

        setPressed(true);
        setSelected(true);

        return true;
    }

    synchronized public void setMaximum(int maximum) {
        setMax(maximum);
    }

    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener)
    {
        // The listener is kept here because onTouchEvent reports tracking and progress itself, and
        // it is also handed to the base class.
        changeListener = listener;
        super.setOnSeekBarChangeListener(listener);
    }

    synchronized public void setProgressAndThumb(int progress)
    {
        setProgress(progress);

        // Setting progress from code moves the thumb in the same way a drag does.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

}
