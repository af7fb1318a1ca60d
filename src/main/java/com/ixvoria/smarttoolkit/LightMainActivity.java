package com.ixvoria.smarttoolkit;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.ixvoria.supertoolbox.R;

/**
 * The home screen's tile for this tool opens this screen; it shows the tool's name as its title.
 * Its settings item opens LightPrefsActivity.
 */
public class LightMainActivity extends Activity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.light, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_settings) {
            startActivity(new Intent(this, LightPrefsActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }
}
