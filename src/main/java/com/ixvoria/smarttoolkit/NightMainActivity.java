package com.ixvoria.smarttoolkit;

import android.app.Activity;

/**
 * The home screen's tile for this tool opens this screen; it shows the tool's name as its title.
 */
public class NightMainActivity extends Activity {
}
