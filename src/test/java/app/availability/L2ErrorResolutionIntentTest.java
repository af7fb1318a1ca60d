/*
 * Pins down the codes for which getErrorResolutionIntent gives an intent: codes 1, 2 and 3 each
 * yield an intent with data, while codes 0, 9 and 18 yield null.
 */
package app.availability;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class L2ErrorResolutionIntentTest {
    @Test
    public void l2_intentForCodesOneToThree_nullOtherwise() {
        Application app = RuntimeEnvironment.getApplication();
        GooglePlayAvailability availability = GooglePlayAvailability.INSTANCE;

        assertNotNull(availability.getErrorResolutionIntent(app, 1, null).getData());
        // Code 2 is also given a non-null string and must still produce an intent with data.
        assertNotNull(availability.getErrorResolutionIntent(app, 2, "21000000").getData());
        assertNotNull(availability.getErrorResolutionIntent(app, 3, null).getData());
        assertNull(availability.getErrorResolutionIntent(app, 0, null));
        assertNull(availability.getErrorResolutionIntent(app, 9, null));
        assertNull(availability.getErrorResolutionIntent(app, 18, null));
    }
}
