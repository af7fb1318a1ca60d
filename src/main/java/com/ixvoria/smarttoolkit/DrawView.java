/*
 * A finger-drawing view on a notepad paper background. A touch down starts a path, each move
 * extends it with a quadratic segment and redraws a circular cursor, and lifting the finger paints
 * the path onto an off-screen bitmap so it stays. onDraw stacks the background, that bitmap, the
 * live path and the cursor in that order. saveDrawing writes the view's drawing cache as a JPEG
 * with a timestamp name to external storage, and reports the outcome in a toast.
 */
package com.ixvoria.smarttoolkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.ixvoria.supertoolbox.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DrawView extends View {

    /**
     * The stroke being drawn now, in view pixels; it is emptied once committed to the bitmap.
     */
    private Path path;
    private Paint bitmapPaint;
    /**
     * A circle around the last accepted touch point, drawn with strokePaint and cleared when the
     * finger lifts.
     */
    private Path cursorPath;
    private Paint strokePaint;
    private Paint penPaint;
    /**
     * Draws into bitmap, which holds every committed stroke; both are created in onSizeChanged,
     * which must run before the first draw or touch.
     */
    private Canvas canvas;
    private Bitmap bitmap;
    private Drawable background;
    /**
     * The last accepted touch point, used as the control point of the next curve segment.
     */
    private float lastX;
    private float lastY;
    Context context;
    private Float density = 1F;

    public DrawView(Context c, AttributeSet attrs) {
        super(c, attrs);
        init(c);
    }

    private void init(Context c) {

        context = c;
        // Stroke widths scale with density, so 2 * density is 6 pixels at a density of 3.
        density = c.getResources().getDisplayMetrics().density;
        path = new Path();
        bitmapPaint = new Paint(Paint.DITHER_FLAG);

        strokePaint = new Paint();
        cursorPath = new Path();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(0xFF000000);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.MITER);
        strokePaint.setStrokeWidth(2 * density);

        penPaint = new Paint();
        penPaint.setAntiAlias(true);
        penPaint.setDither(true);
        penPaint.setColor(0xFF000000);
        penPaint.setStyle(Paint.Style.STROKE);
        penPaint.setStrokeJoin(Paint.Join.ROUND);
        penPaint.setStrokeCap(Paint.Cap.ROUND);
        penPaint.setStrokeWidth(2 * density);

        background = getResources().getDrawable(R.drawable.notepad_paper);

        // Lets saveDrawing take getDrawingCache as a bitmap of the whole rendered view, background
        // included.
        setDrawingCacheEnabled(true);
    }

    /**
     * The name encodes local time down to the second, so two saves within one second get the same
     * name and FileOutputStream replaces the first file.
     */
    private static String newFileName() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        simpleDateFormat.setTimeZone(TimeZone.getDefault());
        Date date = new Date();
        return simpleDateFormat.format(date) + ".jpeg";
    }

    static void saveBitmap(Context context, Bitmap bm) {

        // The bitmap is compressed at quality 100 into memory, then copied to the file in
        // 1024-byte chunks.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        byte[] bitmapData = outputStream.toByteArray();
        ByteArrayInputStream inputStream = new ByteArrayInputStream(bitmapData);

        String fileName = newFileName();
        // The folder is the app name with its spaces removed, under the external storage root.
        String folderName = context.getString(R.string.app_name).replace(" ", "");
        File directory = new File(Environment.getExternalStorageDirectory() + File.separator + folderName);
        directory.mkdirs();

        try {
            File file = new File(directory, fileName);
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                byte buffer[] = new byte[1024];
                int length = 0;

                // read returns -1 at the end, so the loop stops there.
                while ((length = inputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, length);
                }
            }
            inputStream.close();
            Toast.makeText(context, context.getString(R.string.saved_as) + " " + directory.getAbsolutePath() + File.separator + fileName, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(context, "Error", Toast.LENGTH_LONG).show();
        }
    }

    private void extendStroke(float x, float y) {

        // Moves under 1 pixel on both axes are ignored. From (10,10) to (14,10), the curve uses
        // control point (10,10) and ends at the midpoint (12,10), then (14,10) becomes the last
        // point.
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        if (dx >= 1 || dy >= 1) {
            path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            lastX = x;
            lastY = y;
            cursorPath.reset();
            cursorPath.addCircle(lastX, lastY, 30 * density, Path.Direction.CW);
        }
    }

    private void startStroke(float x, float y) {
        // Clears any uncommitted path left from an earlier gesture.
        path.reset();
        path.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    private void endStroke() {
        // The line closes the gap from the last midpoint to the last accepted point; the lift
        // position itself is not used. Drawing onto the bitmap canvas keeps the stroke after path
        // is reset.
        path.lineTo(lastX, lastY);
        cursorPath.reset();
        canvas.drawPath(path, penPaint);
        path.reset();
    }

    public void saveDrawing() {
        saveBitmap(context, getDrawingCache());
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        background.setBounds(canvas.getClipBounds());
        background.draw(canvas);
        // bitmap is non-null only after onSizeChanged has run.
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        canvas.drawPath(path, penPaint);
        canvas.drawPath(cursorPath, strokePaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);
        // Each size change makes a new blank bitmap, so strokes drawn at the old size are not
        // carried over.
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float x = event.getX();
        float y = event.getY();

        // getAction is not masked, so cancel and pointer actions fall to default and return
        // without a redraw.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startStroke(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                extendStroke(x, y);
                break;
            case MotionEvent.ACTION_UP:
                endStroke();
                break;
            default:
                return true;
        }
        invalidate();
        // Returning true keeps the view receiving the later events of the same gesture.
        return true;
    }
}
