/*
 * Drives AvailabilityHelper.showErrorDialog on a real activity. Code 2 must return true and show
 * an AlertDialog inside an ErrorDialogFragment, labelled with the update string. Clicking its
 * positive button must start an activity for result with the passed request code 7 and close the
 * dialog. Code 0 returns false.
 */
package app.availability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.os.Looper;

import app.strings.codec.StringDecoder;

import com.ixvoria.supertoolbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class L3ShowErrorDialogTest {
    @Test
    public void l3_errorCodeShowsDialogInFragment_buttonStartsResolution() {
        Activity activity = Robolectric.setupActivity(Activity.class);

        assertTrue(AvailabilityHelper.INSTANCE.showErrorDialog(activity, 2, 7, null));
        // The main looper is drained so that anything the helper posted has run before the
        // fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        Fragment fragment = activity.getFragmentManager().findFragmentByTag(StringDecoder.decode(""));
        AlertDialog dialog = (AlertDialog) ((ErrorDialogFragment) fragment).getDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.availability_update), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Draining again lets the click's effects run before the started activity and the dialog
        // state are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void l3_codeZero_showsNothing() {
        Activity activity = Robolectric.setupActivity(Activity.class);

        assertFalse(AvailabilityHelper.INSTANCE.showErrorDialog(activity, 0, 7, null));
    }
}
