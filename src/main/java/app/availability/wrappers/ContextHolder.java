package app.availability.wrappers;

import android.content.Context;

// Holds the context whose package manager the checks ask.
public class ContextHolder {
    public final Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
