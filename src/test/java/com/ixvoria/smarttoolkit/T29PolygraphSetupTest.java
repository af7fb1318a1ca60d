/*
 * Covers the polygraph setup screen's hand-off to the test screen. The first test launches setup
 * from the main tile with all permissions granted and a back camera registered. It types an own
 * question and checks that Start opens the test screen, where six calls to nextQuestion bring that
 * question up. The second grants only the camera, so Start asks for the microphone. A denied
 * answer then leaves no activity started and shows the permission_denied toast.
 */
package com.ixvoria.smarttoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvoria.supertoolbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class T29PolygraphSetupTest {

    @Test
    public void ownQuestionBecomesTheSixthOfTheTest() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonPolygraph).performClick();
        // Built from the intent the tile click started, so whatever the main screen puts in it
        // reaches setup.
        PolygraphMainActivity setup = Robolectric.buildActivity(PolygraphMainActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        ((EditText) setup.findViewById(R.id.editTextQuestion)).setText("Did you eat the cake?");
        setup.findViewById(R.id.buttonStart).performClick();
        Intent test = shadowOf(setup).getNextStartedActivity();
        assertEquals(PolygraphTestActivity.class.getName(), test.getComponent().getClassName());

        // The test screen is built from the intent Start produced, so whatever setup put in it
        // reaches the test.
        PolygraphTestActivity testScreen = Robolectric.buildActivity(PolygraphTestActivity.class, test).setup().get();
        // nextQuestion is called directly rather than through spoken answers, so no audio or
        // camera frames are needed.
        for (int i = 0; i < 6; i++)
            testScreen.nextQuestion();
        assertEquals("Did you eat the cake?",
                ((TextView) testScreen.findViewById(R.id.textViewQuestion)).getText().toString());
    }

    @Test
    public void withoutTheMicrophoneTheTestDoesNotStart() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PolygraphMainActivity setup = Robolectric.buildActivity(PolygraphMainActivity.class).setup().get();
        setup.findViewById(R.id.buttonStart).performClick();
        // The microphone is the permission still missing, so it is the one requested.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(setup).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric records the permission request itself as a started activity.
        assertEquals(null, shadowOf(setup).getNextStartedActivity().getComponent());
        // Robolectric does not answer permission requests itself, so the denial is delivered by
        // hand, under request code 1.
        setup.onRequestPermissionsResult(1, new String[] {Manifest.permission.RECORD_AUDIO},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(setup).getNextStartedActivity());
        assertEquals(setup.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
    }
}
