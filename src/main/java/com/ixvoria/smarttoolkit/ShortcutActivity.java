/*
 * Lets the user pick one of 41 list entries and turns the choice into a home-screen shortcut, then
 * closes. onCreate fills the list with localized labels in a fixed order. onListItemClick maps the
 * clicked position to an activity, label and icon, stores them in instance fields, and the code
 * after its switch reads those fields. On API 25 (N_MR1) and later the choice is published as a
 * dynamic shortcut through ShortcutManager, and a button can remove all of them. On older releases
 * the button is hidden, and a legacy install-shortcut broadcast is sent and also returned as the
 * activity result.
 */
package com.ixvoria.smarttoolkit;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.ixvoria.supertoolbox.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * As a ListActivity it receives row clicks in onListItemClick, so the layout set in onCreate has
 * to contain the list view that ListActivity binds its adapter to.
 */
public class ShortcutActivity extends ListActivity {

    /**
     * Labels shown in the list. Index i here is the position onListItemClick receives, so the
     * order of the add calls in onCreate must match switch cases 0 to 40 one for one.
     */
    private List<String> shortcutLabels;
    /**
     * Explicit intent for the chosen tool. Every case writes it, and the code after the switch
     * reads it on both API paths: it goes into ShortcutInfo, or it is wrapped inside
     * shortcutIntent.
     */
    Intent launchIntent;
    /**
     * Written only on the API 25+ branch of each case and handed to ShortcutInfo.Builder.setIcon
     * after the switch; older devices leave it untouched.
     */
    Icon shortcutIcon;
    /**
     * Written only on the API 25+ branch. After the switch it serves as the shortcut ID and as
     * both the short and long label, so picking the same entry twice produces the same ID.
     */
    String shortcutLabel;
    /**
     * Button that removes every dynamic shortcut. It is wired up only on API 25+ and hidden
     * otherwise, because removal needs ShortcutManager.
     */
    Button clearButton;
    /**
     * Written only below API 25: a bare Intent with no component that carries the launch intent,
     * name and icon as extras. After the switch it gets the install action and is broadcast and
     * returned as the result.
     */
    Intent shortcutIntent;
    /**
     * Below API 25 the legacy extras need an icon given by package and resource name. fromContext
     * builds that from this activity's package and the drawable ID, and the case then stores it in
     * shortcutIntent.
     */
    Intent.ShortcutIconResource iconResource;

    /**
     * Builds the screen in a fixed order: apply the language setting, inflate the layout, wire or
     * hide the clear button, then fill and attach the list of labels.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass must run first, because the window and the ListActivity list handling are
        // set up there before any view lookup.
        super.onCreate(savedInstanceState);

        // Runs before the layout is inflated and before any getString call below, so whatever it
        // sets up is already in effect when the labels and dialog strings are looked up.
        App.applyLanguage(this);

        // The layout must contain buttonClearShortcuts, which is looked up next, and the list that
        // setListAdapter fills at the end of this method.
        this.setContentView(R.layout.activity_shortcut);

        // findViewById only works after setContentView. With a layout lacking this ID the result
        // is null, and the very next call on it would throw.
        clearButton = (Button) findViewById(R.id.buttonClearShortcuts);
        // ShortcutManager only exists from API 25. Older devices get the button hidden with GONE,
        // which also removes the space it takes in the layout, so the dialog below can never open
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            // The click does not remove anything yet. It only opens a yes/cancel dialog, so an
            // accidental tap has no effect until the user confirms.
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The activity is passed as the dialog context, because an AlertDialog needs a
                    // window token that only an activity context provides.
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ShortcutActivity.this);
                    // setCancelable(true) lets Back or a tap outside close the dialog, which does
                    // the same as the cancel button: nothing is removed.
                    dialogBuilder.setMessage(R.string.remove_shortcuts_question).setCancelable(true)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                            {
                                // TargetApi only tells lint that this callback uses API 25 calls.
                                // The real guard is the SDK check around setting the listener,
                                // since without that listener the dialog never appears.
                                @TargetApi(Build.VERSION_CODES.N_MR1)
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    // The dialog is closed first, so it is already gone whatever
                                    // the removal below does.
                                    dialog.cancel();
                                    // getSystemService(Class) itself needs API 23, which the
                                    // enclosing API 25 check already covers.
                                    ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
                                    try
                                    {
                                        // Removes every dynamic shortcut this app has published,
                                        // including each one added by onListItemClick. If this
                                        // throws, control jumps to the empty catch, so the toast
                                        // is skipped and the user sees no message.
                                        shortcutManager.removeAllDynamicShortcuts();
                                        // Reached only when removal returned normally, so the
                                        // success toast is never shown after an exception.
                                        Toast.makeText(ShortcutActivity.this, R.string.shortcuts_removed, Toast.LENGTH_LONG).show();
                                    }
                                    catch (Exception e)
                                    {}
                                }
                            })
                            .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener()
                            {
                                // Closing the dialog is all this button does; nothing is removed.
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    dialog.cancel();
                                }
                            });
                    // create then show shows the dialog at once. Nothing keeps a reference to it,
                    // so each click builds a fresh one.
                    AlertDialog alert = dialogBuilder.create();
                    alert.show();
                }
            });
        }
        else
            clearButton.setVisibility(View.GONE);

        // A new list on each onCreate, so recreating the activity (for example after a
        // configuration change) reads the strings again in the current locale.
        shortcutLabels = new ArrayList<String>();
        // Entry 0 is the app's own name. It maps to case 0, which targets MainActivity with the
        // launcher icon; the remaining 40 entries are individual tools.
        shortcutLabels.add(getString(R.string.app_name));
        shortcutLabels.add(getString(R.string.ruler));
        shortcutLabels.add(getString(R.string.level));
        shortcutLabels.add(getString(R.string.speed));
        shortcutLabels.add(getString(R.string.light));
        shortcutLabels.add(getString(R.string.sound));
        shortcutLabels.add(getString(R.string.location));
        shortcutLabels.add(getString(R.string.distance));
        shortcutLabels.add(getString(R.string.speed_gun));
        shortcutLabels.add(getString(R.string.compass));
        shortcutLabels.add(getString(R.string.magnifier));
        shortcutLabels.add(getString(R.string.mirror));
        shortcutLabels.add(getString(R.string.protractor));
        shortcutLabels.add(getString(R.string.stopwatch));
        shortcutLabels.add(getString(R.string.mag_field));
        shortcutLabels.add(getString(R.string.vibrometer));
        shortcutLabels.add(getString(R.string.lux));
        shortcutLabels.add(getString(R.string.color));
        shortcutLabels.add(getString(R.string.converter));
        shortcutLabels.add(getString(R.string.microphone));
        shortcutLabels.add(getString(R.string.metronome));
        shortcutLabels.add(getString(R.string.pitch));
        shortcutLabels.add(getString(R.string.scanner));
        shortcutLabels.add(getString(R.string.nfc));
        shortcutLabels.add(getString(R.string.cardiograph));
        shortcutLabels.add(getString(R.string.whistle));
        shortcutLabels.add(getString(R.string.random));
        shortcutLabels.add(getString(R.string.time_zones));
        shortcutLabels.add(getString(R.string.thermometer));
        shortcutLabels.add(getString(R.string.drag));
        shortcutLabels.add(getString(R.string.battery));
        shortcutLabels.add(getString(R.string.night_mode));
        shortcutLabels.add(getString(R.string.calculator));
        shortcutLabels.add(getString(R.string.counter));
        shortcutLabels.add(getString(R.string.pedometer));
        shortcutLabels.add(getString(R.string.bmi));
        shortcutLabels.add(getString(R.string.period_tracker));
        shortcutLabels.add(getString(R.string.polygraph));
        shortcutLabels.add(getString(R.string.accelerometer));
        shortcutLabels.add(getString(R.string.translator));
        shortcutLabels.add(getString(R.string.notepad));

        // Each label is placed into the TextView listText inside row_layout. The adapter holds
        // exactly the 41 labels above, so clickable positions run from 0 to 40, matching the
        // switch cases.
        this.setListAdapter(new ArrayAdapter<String>(this,
                R.layout.row_layout, R.id.listText, shortcutLabels));
    }

    /**
     * Handles one row tap. The switch fills the shared fields for the chosen position, then a
     * single block publishes the shortcut, and finish() ends the activity. The deprecation
     * suppression covers the legacy EXTRA_SHORTCUT_* extras, and TargetApi covers the
     * ShortcutManager calls that the SDK checks guard.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.N_MR1)
    @SuppressWarnings("deprecation")
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The ListActivity default runs first. All the shortcut work follows it.
        super.onListItemClick(l, v, position, id);

        // No default branch. Each position in 0..40 has its own case, and every case sets
        // launchIntent plus either shortcutLabel and shortcutIcon (API 25+) or shortcutIntent
        // (older), which is exactly what the matching branch after the switch reads.
        switch (position)
        {
            // Position 0 is the app_name label. Like every case below, it builds launchIntent
            // first, and only then the path-specific fields, because the legacy branch embeds
            // launchIntent as an extra.
            case 0 :
                // The component is set explicitly from the base context's package and the target
                // class, so the shortcut opens that activity directly without intent resolution.
                launchIntent = new Intent(getBaseContext(), MainActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP: if the target activity is already running in the task,
                // the activities above it are cleared, so the shortcut returns to that instance
                // instead of stacking another copy on top.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The same SDK test appears again after the switch. The two must agree, or the
                // later block would read fields this branch never set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
                {
                    // ShortcutInfo requires its intent to carry an action, so ACTION_VIEW is set
                    // here. The explicit component still decides which activity opens.
                    launchIntent.setAction(Intent.ACTION_VIEW);
                    // Becomes the shortcut ID and label after the switch, so for this entry the ID
                    // is the localized app name.
                    shortcutLabel = getString(R.string.app_name);
                    // The app's launcher icon is reused for entry 0, which opens the main screen,
                    // instead of a tool-specific drawable.
                    shortcutIcon = Icon.createWithResource(this, R.drawable.ic_launcher);
                }
                else
                {
                    // Legacy path: the icon travels as a package plus resource reference instead
                    // of an Icon object, so the receiving launcher can load the drawable from this
                    // package.
                    iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher);
                    // An empty Intent acts as the container. The install action is added only
                    // after the switch, once the case is chosen.
                    shortcutIntent = new Intent();
                    // The nested launchIntent is what a launcher stores and fires when the
                    // shortcut is tapped.
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
                    // Label used on older devices. It is the same string as list entry 0.
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
                    // Same drawable as on the API 25 path, so the shortcut looks alike on both
                    // paths.
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                }
                // Without this break, control would fall into case 1 and overwrite every field
                // with the Ruler values.
                break;

            // Position 1 is the second string added in onCreate, R.string.ruler. This case targets
            // RulerMainActivity with ruler_icon and follows the same two-path pattern as case 0.
            case 1 :    // Ruler
                launchIntent = new Intent(getBaseContext(), RulerMainActivity.class);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
                {
                    launchIntent.setAction(Intent.ACTION_VIEW);
                    shortcutLabel = getString(R.string.ruler);
                    shortcutIcon = Icon.createWithResource(this, R.drawable.ruler_icon);
                }
                else
                {
                    iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.ruler_icon);
                    shortcutIntent = new Intent();
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.ruler));
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                }
                break;

            // Position 2 pairs R.string.level with LevelMainActivity and level_icon. On API 25+
            // the localized "level" text becomes the shortcut ID.
            case 2 :    // Level
                launchIntent = new Intent(getBaseContext(), LevelMainActivity.class);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
                {
                    launchIntent.setAction(Intent.ACTION_VIEW);
                    shortcutLabel = getString(R.string.level);
                    shortcutIcon = Icon.createWithResource(this, R.drawable.level_icon);
                }
                else
                {
                    iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.level_icon);
                    shortcutIntent = new Intent();
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.level));
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                }
                break;

            // Position 3, R.string.speed. Note that it targets SpeedMainActivity, not the speed
            // gun screen, which is position 8.
            case 3 :    // Speed
                launchIntent = new Intent(getBaseContext(), SpeedMainActivity.class);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
                {
                    launchIntent.setAction(Intent.ACTION_VIEW);
                    shortcutLabel = getString(R.string.speed);
                    shortcutIcon = Icon.createWithResource(this, R.drawable.speed_icon);
                }
                else
                {
                    iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.speed_icon);
                    shortcutIntent = new Intent();
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.speed));
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                }
                break;

            // Position 4, R.string.light, opens LightMainActivity with light_icon. Lux at position
            // 16 is a separate entry with its own activity and icon.
            case 4 :    // Light
                launchIntent = new Intent(getBaseContext(), LightMainActivity.class);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
                {
                    launchIntent.setAction(Intent.ACTION_VIEW);
                    shortcutLabel = getString(R.string.light);
                    shortcutIcon = Icon.createWithResource(this, R.drawable.light_icon);
                }
                else
                {
                    iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.light_icon);
                    shortcutIntent = new Intent();
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.light));
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                }
                break;

            // Position 5, R.string.sound, targets SoundMainActivity with sound_icon. The
            // microphone entry at position 19 is a different activity.
            case 5 :    // Sound
                launchIntent = new Intent(getBaseContext(), SoundMainActivity.class);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
                {
                    launchIntent.setAction(Intent.ACTION_VIEW);
                    shortcutLabel = getString(R.string.sound);
                    shortcutIcon = Icon.createWithResource(this, R.drawable.sound_icon);
                }
                else
                {
                    iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.sound_icon);
                    shortcutIntent = new Intent();
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.sound));
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                }
                break;

            // Position 6, R.string.location, targets LocationMainActivity with location_icon,
            // using the same label string on both API paths.
            case 6 :    // Location
                launchIntent = new Intent(getBaseContext(), LocationMainActivity.class);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
                {
                    launchIntent.setAction(Intent.ACTION_VIEW);
                    shortcutLabel = getString(R.string.location);
                    shortcutIcon = Icon.createWithResource(this, R.drawable.location_icon);
                }
                else
                {
                    iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.location_icon);
                    shortcutIntent = new Intent();
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.location));
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                }
                break;

            // Position 7, R.string.distance, targets DistanceMainActivity with distance_icon.
            case 7 :    // Distance
                launchIntent = new Intent(getBaseContext(), DistanceMainActivity.class);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
                {
                    launchIntent.setAction(Intent.ACTION_VIEW);
                    shortcutLabel = getString(R.string.distance);
                    shortcutIcon = Icon.createWithResource(this, R.drawable.distance_icon);
                }
                else
                {
                    iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.distance_icon);
                    shortcutIntent = new Intent();
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.distance));
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                }
                break;

            // Position 8, R.string.speed_gun, opens SpeedGunMainActivity with speed_gun_icon. Keep
            // it separate from position 3 when reordering.
            case 8 :    // Speed gun
                launchIntent = new Intent(getBaseContext(), SpeedGunMainActivity.class);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
                {
                    launchIntent.setAction(Intent.ACTION_VIEW);
                    shortcutLabel = getString(R.string.speed_gun);
                    shortcutIcon = Icon.createWithResource(this, R.drawable.speed_gun_icon);
                }
                else
                {
                    iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.speed_gun_icon);
                    shortcutIntent = new Intent();
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.speed_gun));
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                }
                break;

            // Position 9, R.string.compass, targets CompassMainActivity with compass_icon. Moving
            // this entry in onCreate without moving this case would make taps on Compass add some
            // other tool's shortcut.
            case 9 :    // Compass
                launchIntent = new Intent(getBaseContext(), CompassMainActivity.class);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
                {
                    launchIntent.setAction(Intent.ACTION_VIEW);
                    shortcutLabel = getString(R.string.compass);
                    shortcutIcon = Icon.createWithResource(this, R.drawable.compass_icon);
                }
                else
                {
                    iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.compass_icon);
                    shortcutIntent = new Intent();
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.compass));
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                }
                break;

            // Position 10, R.string.magnifier, targets MagnifierMainActivity with magnifier_icon.
            case 10 :    // Magnifier
                launchIntent = new Intent(getBaseContext(), MagnifierMainActivity.class);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
                {
                    launchIntent.setAction(Intent.ACTION_VIEW);
                    shortcutLabel = getString(R.string.magnifier);
                    shortcutIcon = Icon.createWithResource(this, R.drawable.magnifier_icon);
                }
                else
                {
                    iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.magnifier_icon);
                    shortcutIntent = new Intent();
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.magnifier));
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                }
                break;

            // Position 11, R.string.mirror, targets MirrorMainActivity with mirror_icon.
            case 11 :    // Mirror
                launchIntent = new Intent(getBaseContext(), MirrorMainActivity.class);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
                {
                    launchIntent.setAction(Intent.ACTION_VIEW);
                    shortcutLabel = getString(R.string.mirror);
                    shortcutIcon = Icon.createWithResource(this, R.drawable.mirror_icon);
                }
                else
                {
                    iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.mirror_icon);
                    shortcutIntent = new Intent();
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.mirror));
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                }
                break;

            // Position 12, R.string.protractor, targets ProtractorMainActivity with
            // protractor_icon.
            case 12 :    // Protractor
                launchIntent = new Intent(getBaseContext(), ProtractorMainActivity.class);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
                {
                    launchIntent.setAction(Intent.ACTION_VIEW);
                    shortcutLabel = getString(R.string.protractor);
                    shortcutIcon = Icon.createWithResource(this, R.drawable.protractor_icon);
                }
                else
                {
                    iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.protractor_icon);
                    shortcutIntent = new Intent();
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.protractor));
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                }
                break;

            // Position 13, R.string.stopwatch, targets StopwatchMainActivity with stopwatch_icon.
            case 13 :    // Stopwatch
                launchIntent = new Intent(getBaseContext(), StopwatchMainActivity.class);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
                {
                    launchIntent.setAction(Intent.ACTION_VIEW);
                    shortcutLabel = getString(R.string.stopwatch);
                    shortcutIcon = Icon.createWithResource(this, R.drawable.stopwatch_icon);
                }
                else
                {
                    iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.stopwatch_icon);
                    shortcutIntent = new Intent();
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.stopwatch));
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                }
                break;

            // Position 14 uses the string and drawable named mag_field, with
            // MagneticFieldMainActivity as its target.
            case 14 :    // Magnetic field
                launchIntent = new Intent(getBaseContext(), MagneticFieldMainActivity.class);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
                {
                    launchIntent.setAction(Intent.ACTION_VIEW);
                    shortcutLabel = getString(R.string.mag_field);
                    shortcutIcon = Icon.createWithResource(this, R.drawable.mag_field_icon);
                }
                else
                {
                    iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.mag_field_icon);
                    shortcutIntent = new Intent();
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.mag_field));
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                }
                break;

            // Position 15, R.string.vibrometer, targets VibrometerMainActivity with
            // vibrometer_icon.
            case 15 :    // Vibrometer
                launchIntent = new Intent(getBaseContext(), VibrometerMainActivity.class);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
                {
                    launchIntent.setAction(Intent.ACTION_VIEW);
                    shortcutLabel = getString(R.string.vibrometer);
                    shortcutIcon = Icon.createWithResource(this, R.drawable.vibrometer_icon);
                }
                else
                {
                    iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.vibrometer_icon);
                    shortcutIntent = new Intent();
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.vibrometer));
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                }
                break;

            // Position 16, R.string.lux, targets LuxMainActivity with lux_icon.
            case 16 :    // Lux
                launchIntent = new Intent(getBaseContext(), LuxMainActivity.class);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
                {
                    launchIntent.setAction(Intent.ACTION_VIEW);
                    shortcutLabel = getString(R.string.lux);
                    shortcutIcon = Icon.createWithResource(this, R.drawable.lux_icon);
                }
                else
                {
                    iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.lux_icon);
                    shortcutIntent = new Intent();
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.lux));
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                }
                break;

            // Position 17, R.string.color, targets ColorMainActivity with color_icon.
            case 17 :    // Color
                launchIntent = new Intent(getBaseContext(), ColorMainActivity.class);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
                {
                    launchIntent.setAction(Intent.ACTION_VIEW);
                    shortcutLabel = getString(R.string.color);
                    shortcutIcon = Icon.createWithResource(this, R.drawable.color_icon);
                }
                else
                {
                    iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.color_icon);
                    shortcutIntent = new Intent();
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.color));
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                }
                break;

            // Position 18, R.string.converter, targets ConverterMainActivity with converter_icon.
            case 18 :    // Converter
                launchIntent = new Intent(getBaseContext(), ConverterMainActivity.class);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
                {
                    launchIntent.setAction(Intent.ACTION_VIEW);
                    shortcutLabel = getString(R.string.converter);
                    shortcutIcon = Icon.createWithResource(this, R.drawable.converter_icon);
                }
                else
                {
                    iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.converter_icon);
                    shortcutIntent = new Intent();
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.converter));
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                }
                break;

            // Position 19, R.string.microphone, targets MicrophoneMainActivity with
            // microphone_icon.
            case 19 :    // Microphone
                launchIntent = new Intent(getBaseContext(), MicrophoneMainActivity.class);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
                {
                    launchIntent.setAction(Intent.ACTION_VIEW);
                    shortcutLabel = getString(R.string.microphone);
                    shortcutIcon = Icon.createWithResource(this, R.drawable.microphone_icon);
                }
                else
                {
                    iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.microphone_icon);
                    shortcutIntent = new Intent();
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.microphone));
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                }
                break;

            // Position 20, R.string.metronome, targets MetronomeMainActivity with metronome_icon.
            case 20 :    // Metronome
                launchIntent = new Intent(getBaseContext(), MetronomeMainActivity.class);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
                {
                    launchIntent.setAction(Intent.ACTION_VIEW);
                    shortcutLabel = getString(R.string.metronome);
                    shortcutIcon = Icon.createWithResource(this, R.drawable.metronome_icon);
                }
                else
                {
                    iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.metronome_icon);
                    shortcutIntent = new Intent();
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.metronome));
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                }
                break;

            // Position 21, R.string.pitch, targets PitchMainActivity with pitch_icon.
            case 21 :    // Pitch
                launchIntent = new Intent(getBaseContext(), PitchMainActivity.class);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
                {
                    launchIntent.setAction(Intent.ACTION_VIEW);
                    shortcutLabel = getString(R.string.pitch);
                    shortcutIcon = Icon.createWithResource(this, R.drawable.pitch_icon);
                }
                else
                {
                    iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.pitch_icon);
                    shortcutIntent = new Intent();
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.pitch));
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                }
                break;

            // Position 22, R.string.scanner, targets ScannerMainActivity with scanner_icon.
            case 22 :    // Scanner
                launchIntent = new Intent(getBaseContext(), ScannerMainActivity.class);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
                {
                    launchIntent.setAction(Intent.ACTION_VIEW);
                    shortcutLabel = getString(R.string.scanner);
                    shortcutIcon = Icon.createWithResource(this, R.drawable.scanner_icon);
                }
                else
                {
                    iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.scanner_icon);
                    shortcutIntent = new Intent();
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.scanner));
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                }
                break;

            // Position 23, R.string.nfc, targets NfcMainActivity with nfc_icon.
            case 23 :    // NFC
                launchIntent = new Intent(getBaseContext(), NfcMainActivity.class);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
                {
                    launchIntent.setAction(Intent.ACTION_VIEW);
                    shortcutLabel = getString(R.string.nfc);
                    shortcutIcon = Icon.createWithResource(this, R.drawable.nfc_icon);
                }
                else
                {
                    iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.nfc_icon);
                    shortcutIntent = new Intent();
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.nfc));
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                }
                break;

            // Position 24, R.string.cardiograph, targets CardiographMainActivity with
            // cardiograph_icon.
            case 24 :    // Cardiograph
                launchIntent = new Intent(getBaseContext(), CardiographMainActivity.class);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
                {
                    launchIntent.setAction(Intent.ACTION_VIEW);
                    shortcutLabel = getString(R.string.cardiograph);
                    shortcutIcon = Icon.createWithResource(this, R.drawable.cardiograph_icon);
                }
                else
                {
                    iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.cardiograph_icon);
                    shortcutIntent = new Intent();
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.cardiograph));
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                }
                break;

            // Position 25, R.string.whistle, targets WhistleMainActivity with whistle_icon.
            case 25 :    // Whistle
                launchIntent = new Intent(getBaseContext(), WhistleMainActivity.class);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
                {
                    launchIntent.setAction(Intent.ACTION_VIEW);
                    shortcutLabel = getString(R.string.whistle);
                    shortcutIcon = Icon.createWithResource(this, R.drawable.whistle_icon);
                }
                else
                {
                    iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.whistle_icon);
                    shortcutIntent = new Intent();
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.whistle));
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                }
                break;

            // Position 26, R.string.random, targets RandomMainActivity with random_icon.
            case 26 :    // Random
                launchIntent = new Intent(getBaseContext(), RandomMainActivity.class);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
                {
                    launchIntent.setAction(Intent.ACTION_VIEW);
                    shortcutLabel = getString(R.string.random);
                    shortcutIcon = Icon.createWithResource(this, R.drawable.random_icon);
                }
                else
                {
                    iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.random_icon);
                    shortcutIntent = new Intent();
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.random));
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                }
                break;

            // Position 27, R.string.time_zones. Here the names differ: the activity is
            // TimeZoneMainActivity and the drawable is time_icon, so the string, class and icon
            // cannot be derived from one another.
            case 27 :    // Time zones
                launchIntent = new Intent(getBaseContext(), TimeZoneMainActivity.class);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
                {
                    launchIntent.setAction(Intent.ACTION_VIEW);
                    shortcutLabel = getString(R.string.time_zones);
                    // The drawable name does not follow the label name. Changing one of them does
                    // not affect the other.
                    shortcutIcon = Icon.createWithResource(this, R.drawable.time_icon);
                }
                else
                {
                    iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.time_icon);
                    shortcutIntent = new Intent();
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.time_zones));
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                }
                break;

            // Position 28, R.string.thermometer, targets ThermometerMainActivity with
            // thermometer_icon.
            case 28 :   // Thermometer
                launchIntent = new Intent(getBaseContext(), ThermometerMainActivity.class);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
                {
                    launchIntent.setAction(Intent.ACTION_VIEW);
                    shortcutLabel = getString(R.string.thermometer);
                    shortcutIcon = Icon.createWithResource(this, R.drawable.thermometer_icon);
                }
                else
                {
                    iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.thermometer_icon);
                    shortcutIntent = new Intent();
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.thermometer));
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                }
                break;

            // Position 29, R.string.drag, targets DragMainActivity with drag_icon.
            case 29 :   // Drag
                launchIntent = new Intent(getBaseContext(), DragMainActivity.class);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
                {
                    launchIntent.setAction(Intent.ACTION_VIEW);
                    shortcutLabel = getString(R.string.drag);
                    shortcutIcon = Icon.createWithResource(this, R.drawable.drag_icon);
                }
                else
                {
                    iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.drag_icon);
                    shortcutIntent = new Intent();
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.drag));
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                }
                break;

            // Position 30, R.string.battery, targets BatteryMainActivity with battery_icon.
            case 30 :   // Battery
                launchIntent = new Intent(getBaseContext(), BatteryMainActivity.class);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
                {
                    launchIntent.setAction(Intent.ACTION_VIEW);
                    shortcutLabel = getString(R.string.battery);
                    shortcutIcon = Icon.createWithResource(this, R.drawable.battery_icon);
                }
                else
                {
                    iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.battery_icon);
                    shortcutIntent = new Intent();
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.battery));
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                }
                break;

            // Position 31 pairs the night_mode string with NightMainActivity and night_icon. As
            // with time zones, the three names differ.
            case 31 :   // Night mode
                launchIntent = new Intent(getBaseContext(), NightMainActivity.class);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
                {
                    launchIntent.setAction(Intent.ACTION_VIEW);
                    shortcutLabel = getString(R.string.night_mode);
                    shortcutIcon = Icon.createWithResource(this, R.drawable.night_icon);
                }
                else
                {
                    iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.night_icon);
                    shortcutIntent = new Intent();
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.night_mode));
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                }
                break;

            // Position 32, R.string.calculator, targets CalculatorMainActivity with
            // calculator_icon.
            case 32 :   // Calculator
                launchIntent = new Intent(getBaseContext(), CalculatorMainActivity.class);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
                {
                    launchIntent.setAction(Intent.ACTION_VIEW);
                    shortcutLabel = getString(R.string.calculator);
                    shortcutIcon = Icon.createWithResource(this, R.drawable.calculator_icon);
                }
                else
                {
                    iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.calculator_icon);
                    shortcutIntent = new Intent();
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.calculator));
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                }
                break;

            // Position 33, R.string.counter, targets CounterMainActivity with counter_icon.
            case 33 :   // Counter
                launchIntent = new Intent(getBaseContext(), CounterMainActivity.class);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
                {
                    launchIntent.setAction(Intent.ACTION_VIEW);
                    shortcutLabel = getString(R.string.counter);
                    shortcutIcon = Icon.createWithResource(this, R.drawable.counter_icon);
                }
                else
                {
                    iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.counter_icon);
                    shortcutIntent = new Intent();
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.counter));
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                }
                break;

            // Position 34, R.string.pedometer, targets PedometerMainActivity with pedometer_icon.
            case 34 :   // Pedometer
                launchIntent = new Intent(getBaseContext(), PedometerMainActivity.class);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
                {
                    launchIntent.setAction(Intent.ACTION_VIEW);
                    shortcutLabel = getString(R.string.pedometer);
                    shortcutIcon = Icon.createWithResource(this, R.drawable.pedometer_icon);
                }
                else
                {
                    iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.pedometer_icon);
                    shortcutIntent = new Intent();
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.pedometer));
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                }
                break;

            // Position 35, R.string.bmi, targets BMIMainActivity with bmi_icon.
            case 35 :   // BMI
                launchIntent = new Intent(getBaseContext(), BMIMainActivity.class);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
                {
                    launchIntent.setAction(Intent.ACTION_VIEW);
                    shortcutLabel = getString(R.string.bmi);
                    shortcutIcon = Icon.createWithResource(this, R.drawable.bmi_icon);
                }
                else
                {
                    iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.bmi_icon);
                    shortcutIntent = new Intent();
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.bmi));
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                }
                break;

            // Position 36 pairs the period_tracker string with PeriodMainActivity and period_icon.
            case 36 :   // Period tracker
                launchIntent = new Intent(getBaseContext(), PeriodMainActivity.class);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
                {
                    launchIntent.setAction(Intent.ACTION_VIEW);
                    shortcutLabel = getString(R.string.period_tracker);
                    shortcutIcon = Icon.createWithResource(this, R.drawable.period_icon);
                }
                else
                {
                    iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.period_icon);
                    shortcutIntent = new Intent();
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.period_tracker));
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                }
                break;

            // Position 37, R.string.polygraph, targets PolygraphMainActivity with polygraph_icon.
            case 37 :   // Polygraph
                launchIntent = new Intent(getBaseContext(), PolygraphMainActivity.class);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
                {
                    launchIntent.setAction(Intent.ACTION_VIEW);
                    shortcutLabel = getString(R.string.polygraph);
                    shortcutIcon = Icon.createWithResource(this, R.drawable.polygraph_icon);
                }
                else
                {
                    iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.polygraph_icon);
                    shortcutIntent = new Intent();
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.polygraph));
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                }
                break;

            // Position 38, R.string.accelerometer, targets AccelerometerMainActivity with
            // accelerometer_icon.
            case 38 :   // Accelerometer
                launchIntent = new Intent(getBaseContext(), AccelerometerMainActivity.class);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
                {
                    launchIntent.setAction(Intent.ACTION_VIEW);
                    shortcutLabel = getString(R.string.accelerometer);
                    shortcutIcon = Icon.createWithResource(this, R.drawable.accelerometer_icon);
                }
                else
                {
                    iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.accelerometer_icon);
                    shortcutIntent = new Intent();
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.accelerometer));
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                }
                break;

            // Position 39, R.string.translator, targets TranslatorMainActivity with
            // translator_icon.
            case 39 :   // Translator
                launchIntent = new Intent(getBaseContext(), TranslatorMainActivity.class);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
                {
                    launchIntent.setAction(Intent.ACTION_VIEW);
                    shortcutLabel = getString(R.string.translator);
                    shortcutIcon = Icon.createWithResource(this, R.drawable.translator_icon);
                }
                else
                {
                    iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.translator_icon);
                    shortcutIntent = new Intent();
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.translator));
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                }
                break;

            // Position 40 is the last label added in onCreate, R.string.notepad. A new tool needs
            // both a new add call after it and a case 41 here.
            case 40 :   // Notepad
                launchIntent = new Intent(getBaseContext(), NotepadMainActivity.class);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
                {
                    launchIntent.setAction(Intent.ACTION_VIEW);
                    shortcutLabel = getString(R.string.notepad);
                    shortcutIcon = Icon.createWithResource(this, R.drawable.notepad_icon);
                }
                else
                {
                    iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.notepad_icon);
                    shortcutIntent = new Intent();
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.notepad));
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                }
                // The last break only ends the switch. Control then reaches the publishing block
                // below in every case.
                break;
        }

        // Same test as inside each case, so this branch only reads shortcutLabel, shortcutIcon and
        // launchIntent, which the API 25 branch of the chosen case has just written.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
        {
            // Looked up per click rather than kept in a field. The dialog handler in onCreate does
            // its own lookup the same way.
            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
            // The label is both the ID and the displayed text. For example, picking Ruler twice
            // builds two ShortcutInfo objects with the same ID, both carrying the ruler intent.
            ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(this, shortcutLabel).setShortLabel(shortcutLabel)
                    .setLongLabel(shortcutLabel).setIcon(shortcutIcon).setIntent(launchIntent).build();
            try
            {
                // addDynamicShortcuts returns false when the system refuses the call, for example
                // when rate limited. Any exception falls to the catch below, so the user always
                // gets exactly one toast, success or error.
                if (shortcutManager.addDynamicShortcuts(Arrays.asList(shortcutInfo)))
                    Toast.makeText(this, R.string.shortcut_added, Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(this, R.string.error_shortcut, Toast.LENGTH_LONG).show();
            }
            catch (Exception e)
            {
                // Any failure, such as the platform rejecting the shortcut, ends here with the
                // error toast. The activity still finishes below.
                Toast.makeText(this, R.string.error_shortcut, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            // Legacy path: the install-shortcut action turns the extras-only intent into a request
            // to the launcher, which reads EXTRA_SHORTCUT_INTENT, NAME and ICON_RESOURCE.
            shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            // Sent through the application context as a broadcast, so the request is delivered
            // even though this activity finishes right after.
            getApplicationContext().sendBroadcast(shortcutIntent);
            // The same intent is also set as the result, so a caller that started this activity
            // for a result receives the shortcut description directly, not only through the
            // broadcast.
            this.setResult(Activity.RESULT_OK, shortcutIntent);
        }
        // The activity closes after every tap, on both paths and after success or failure, so each
        // instance handles exactly one selection.
        finish();
    }
}
