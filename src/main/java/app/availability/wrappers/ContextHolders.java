/*
 * Each call wraps the given context in a new ContextHolder.
 */
package app.availability.wrappers;

import android.content.Context;

public final class ContextHolders {
    public static ContextHolder of(Context context) {
        return new ContextHolder(context);
    }
}
