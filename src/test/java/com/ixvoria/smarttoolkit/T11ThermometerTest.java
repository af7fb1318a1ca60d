/*
 * Drives the thermometer screen with shadow sensors and battery broadcasts. Each test registers
 * the sensors it needs before it builds the activity, then sends single-value events and reads the
 * text views back. The tests cover rounding of the three readings and the Celsius/Fahrenheit
 * toggle stored under temperature_units in the default shared preferences. They also cover the
 * error dialog and battery fallback when no ambient sensor exists, the older TYPE_TEMPERATURE
 * sensor, and a unit chosen in settings.
 */
package com.ixvoria.smarttoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.ixvoria.supertoolbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class T11ThermometerTest {

    Context app = RuntimeEnvironment.getApplication();
    SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);

    /**
     * Sensors must be added before the activity is built. The sensor is returned so that later
     * events can name it.
     */
    Sensor add(int type) {
        Sensor sensor = SensorBuilder.newBuilder().setType(type).build();
        shadowOf(sensors).addSensor(sensor);
        return sensor;
    }

    void send(Sensor sensor, float value) {
        // Only values[0] is set, which is the one value these environment sensors report.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {value}).build());
    }

    static String text(ThermometerMainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void sensorsShowTemperatureHumidityPressureAndTapTogglesUnit() {
        Sensor ambient = add(Sensor.TYPE_AMBIENT_TEMPERATURE);
        Sensor humidity = add(Sensor.TYPE_RELATIVE_HUMIDITY);
        Sensor pressure = add(Sensor.TYPE_PRESSURE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonThermometer).performClick();
        ThermometerMainActivity a = Robolectric.buildActivity(ThermometerMainActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // No dialog means the ambient sensor was found. The temperature reads "/" until the first
        // event arrives.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("/", text(a, R.id.textViewTemperature));

        send(ambient, 21.6f);
        send(humidity, 45.4f);
        send(pressure, 1013.25f);
        // Readings are rounded, not truncated: 21.6 gives 22, 45.4 gives 45 and 1013.25 gives
        // 1013.
        assertEquals("22", text(a, R.id.textViewTemperature));
        assertEquals("°C", text(a, R.id.textViewTemperatureUnit));
        assertEquals("45", text(a, R.id.textViewHumidity));
        assertEquals("1013", text(a, R.id.textViewPressure));

        a.findViewById(R.id.linearLayoutTemperature).performClick();
        assertEquals("71", text(a, R.id.textViewTemperature)); // 21.6 °C = 70.88 °F
        assertEquals("°F", text(a, R.id.textViewTemperatureUnit));
        // The toggle stores the unit code, F or C, so later screens read the same choice.
        assertEquals("F", PreferenceManager.getDefaultSharedPreferences(app).getString("temperature_units", null));
        a.findViewById(R.id.linearLayoutTemperature).performClick();
        assertEquals("22", text(a, R.id.textViewTemperature));
        assertEquals("C", PreferenceManager.getDefaultSharedPreferences(app).getString("temperature_units", null));
    }

    @Test
    public void withoutTemperatureSensorTheBatteryBroadcastIsShown() {
        ThermometerMainActivity a = Robolectric.buildActivity(ThermometerMainActivity.class).setup().get();
        assertEquals(a.getString(R.string.error_sensors),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The battery extra is in tenths of a degree, so 312 is shown as 31.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 312));
        // Broadcast receivers run on the main looper, so it is idled before the text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("31", text(a, R.id.textViewTemperature));
        // A broadcast without the temperature shows no reading.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("/", text(a, R.id.textViewTemperature));
    }

    @Test
    public void olderTemperatureSensorIsUsedAfterTheWarning() {
        Sensor old = add(Sensor.TYPE_TEMPERATURE);
        ThermometerMainActivity a = Robolectric.buildActivity(ThermometerMainActivity.class).setup().get();
        // The same error dialog appears when only the older sensor exists, yet that sensor's
        // events are still shown.
        assertEquals(a.getString(R.string.error_sensors),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        send(old, -40f);
        assertEquals("-40", text(a, R.id.textViewTemperature));
    }

    @Test
    public void unitChosenInSettingsIsShownOnReturn() {
        Sensor ambient = add(Sensor.TYPE_AMBIENT_TEMPERATURE);
        ActivityController<ThermometerMainActivity> screen = Robolectric.buildActivity(ThermometerMainActivity.class).setup();
        ThermometerMainActivity a = screen.get();
        send(ambient, 100f);
        shadowOf(a).clickMenuItem(R.id.menu_settings);
        TemperaturePrefsActivity prefs = Robolectric.buildActivity(TemperaturePrefsActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        ((ListPreference) prefs.findPreference("temperature_units")).setValue("F");
        // Pausing and resuming acts as the return from settings. The new unit is then applied to
        // the last reading, so 100 °C shows as 212 °F.
        screen.pause().resume();
        assertEquals("°F", text(a, R.id.textViewTemperatureUnit));
        assertEquals("212", text(a, R.id.textViewTemperature));
    }
}
