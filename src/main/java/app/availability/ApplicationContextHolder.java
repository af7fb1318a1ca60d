/*
 * Keeps one process-wide application Context in a static field, which checkGooglePlayServices sets
 * while it is still null.
 */
package app.availability;

import android.content.Context;

import javax.annotation.CheckReturnValue;

@CheckReturnValue
final public class ApplicationContextHolder {
    public static Context applicationContext;
}
