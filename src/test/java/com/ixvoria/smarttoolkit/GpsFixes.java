package com.ixvoria.smarttoolkit;

import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.time.Duration;
import java.util.function.Supplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * GPS fixes through Robolectric's LocationManager shadow, one a second, driving north. The tools
 * time fixes with the wall clock and their timers with SystemClock, so both move on by a second.
 * Their timers repost themselves at once (idle() would never end), so the main looper is run task
 * by task until the tool has taken the fix (its lastLocation changes).
 */
final class GpsFixes {
    static final double METRES_PER_DEGREE = 6371000 * Math.PI / 180;

    final LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    final Supplier<Location> lastLocation;
    double north;
    long lastFixTime = System.currentTimeMillis();

    GpsFixes(boolean gpsOn, Supplier<Location> lastLocation) {
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
        this.lastLocation = lastLocation;
    }

    /** A second later, `metres` further on, at `kmh` and `altitude` m. */
    void fix(double metres, double kmh, double altitude) throws InterruptedException {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Redraws would each move SystemClock on by a frame; here they take no time. What fell due
        // in the second runs before the fix, so that the fix reaches the tool a second after the last.
        Duration frame = ShadowChoreographer.getFrameDelay();
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 20 && !looper.isIdle(); i++)
            looper.runOneTask();
        Thread.sleep(Math.max(0, lastFixTime + 1000 - System.currentTimeMillis()));
        north += metres;
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(50 + north / METRES_PER_DEGREE);
        location.setLongitude(14);
        location.setSpeed((float) (kmh / 3.6));
        location.setAltitude(altitude);
        location.setTime(System.currentTimeMillis());
        Location before = lastLocation.get();
        shadowOf(manager).simulateLocation(location);
        for (int i = 0; i < 100 && lastLocation.get() == before; i++)
            looper.runOneTask();
        lastFixTime = System.currentTimeMillis();
        ShadowChoreographer.setFrameDelay(frame);
        assertNotSame("fix not taken", before, lastLocation.get());
    }
}
