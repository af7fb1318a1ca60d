/*
 * Tests the shortcut picker, which lists 41 tools. A row press adds a dynamic shortcut through
 * ShortcutManager, shows a toast and closes the picker. The clear button's confirm dialog removes
 * all dynamic shortcuts on its positive button and keeps them on its neutral one. openFromHome
 * grants group 5 first, so the home button starts the picker with no permission screen.
 */
package com.ixvoria.smarttoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.widget.ListView;

import com.ixvoria.supertoolbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class H7ShortcutsTest {

    static ShortcutActivity openFromHome() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.GROUP_PERMISSIONS[5]);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonShortcuts).performClick();
        // The picker is built from the intent the home screen started, as the system would build
        // it.
        return Robolectric.buildActivity(ShortcutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void rowAddsAShortcutAndClearRemovesThem() {
        ShortcutActivity shortcuts = openFromHome();
        ListView list = shortcuts.getListView();
        assertEquals(41, list.getAdapter().getCount());
        // Row 32 is the calculator, the tool whose class the new shortcut must target.
        assertEquals(shortcuts.getString(R.string.calculator), list.getAdapter().getItem(32));

        shadowOf(list).performItemClick(32);
        assertEquals(shortcuts.getString(R.string.shortcut_added), ShadowToast.getTextOfLatestToast());
        assertTrue(shortcuts.isFinishing());
        ShortcutManager manager = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class);
        List<ShortcutInfo> added = manager.getDynamicShortcuts();
        assertEquals(1, added.size());
        assertEquals(shortcuts.getString(R.string.calculator), added.get(0).getShortLabel().toString());
        assertEquals(CalculatorMainActivity.class.getName(), added.get(0).getIntent().getComponent().getClassName());

        // A second picker is built without an intent; the shortcut added above is still held by
        // ShortcutManager.
        ShortcutActivity again = Robolectric.buildActivity(ShortcutActivity.class).setup().get();
        again.findViewById(R.id.buttonClearShortcuts).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(again.getString(R.string.remove_shortcuts_question), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled before the count is read, so the dialog's handling has
        // finished.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, manager.getDynamicShortcuts().size());
        assertEquals(again.getString(R.string.shortcuts_removed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sameToolTwiceKeepsOneShortcutAndCancelKeepsThem() {
        // Row 0 is added twice from two pickers; adding the same tool again must not make a second
        // shortcut.
        for (int i = 0; i < 2; i++) {
            ShortcutActivity shortcuts = Robolectric.buildActivity(ShortcutActivity.class).setup().get();
            shadowOf(shortcuts.getListView()).performItemClick(0);
        }
        ShortcutActivity other = Robolectric.buildActivity(ShortcutActivity.class).setup().get();
        // Row 40, the last of the 41, adds a different tool, so two shortcuts are expected.
        shadowOf(other.getListView()).performItemClick(40);
        ShortcutManager manager = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class);
        assertEquals(2, manager.getDynamicShortcuts().size());

        ShortcutActivity clear = Robolectric.buildActivity(ShortcutActivity.class).setup().get();
        clear.findViewById(R.id.buttonClearShortcuts).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, manager.getDynamicShortcuts().size());
    }
}
