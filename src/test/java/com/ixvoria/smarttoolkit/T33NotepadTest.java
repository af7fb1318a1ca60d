/*
 * Robolectric test that opens the notepad from its home tile and draws one stroke by feeding touch
 * events to the drawing view. It then saves through the options menu and checks the written
 * picture and the confirmation toast. All four permissions are granted before the home screen is
 * built.
 */
package com.ixvoria.smarttoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.ixvoria.supertoolbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class T33NotepadTest {

    /**
     * Sends a single-pointer event with the same down and event time and no meta state, through
     * dispatchTouchEvent as a real touch would arrive.
     */
    static void touch(DrawView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void drawAndSaveWritesAPicture() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonNotepad).performClick();
        NotepadMainActivity notepad = Robolectric.buildActivity(NotepadMainActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        DrawView drawView = notepad.findViewById(R.id.drawView);
        // A zero width would mean the view was never laid out, so neither the stroke nor the saved
        // picture could be checked.
        assertTrue(drawView.getWidth() > 0);
        touch(drawView, MotionEvent.ACTION_DOWN, 10, 10);
        touch(drawView, MotionEvent.ACTION_MOVE, 60, 40);
        touch(drawView, MotionEvent.ACTION_MOVE, 120, 80);
        touch(drawView, MotionEvent.ACTION_UP, 120, 80);

        shadowOf(notepad).clickMenuItem(R.id.menu_save);
        File dir = new File(Environment.getExternalStorageDirectory(), "Toolkit");
        File[] files = dir.listFiles();
        // Expects exactly one file. listFiles returns null if the directory was not created, and
        // then this line fails with an exception.
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".jpeg"));
        Bitmap picture = BitmapFactory.decodeFile(files[0].getPath());
        // A picture width equal to the view's shows that the saved image matches the drawing
        // area's size.
        assertEquals(drawView.getWidth(), picture.getWidth());
        assertEquals(notepad.getString(R.string.saved_as) + " " + files[0].getPath(), ShadowToast.getTextOfLatestToast());
    }
}
