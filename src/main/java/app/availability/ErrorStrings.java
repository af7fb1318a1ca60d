package app.availability;

import android.content.Context;
import android.content.res.Resources;
import android.util.ArrayMap;

import com.ixvoria.supertoolbox.R;

// Titles and messages that the error dialog and notification show.
public final class ErrorStrings {
    // Texts found by resource name, kept once found.
    public static final ArrayMap<String, String> cache = new ArrayMap<>();

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    // The resources hold one title, for the codes that have a resolution; other codes have none.
    public static String getErrorTitle(Context context, int errorCode) {
        switch (errorCode) {
            case 1:
            case 2:
            case 3:
                return context.getResources().getString(R.string.availability_title);
            default:
                return null;
        }
    }

    // The resources hold no message texts: the message is the code's name.
    public static String getErrorMessage(Context context, int errorCode) {
        return ErrorResult.errorString(errorCode);
    }

    public static String getNamedString(Context context, String name) {
        synchronized (cache) {
            String text = cache.get(name);
            if (text != null) {
                return text;
            }
            Resources resources = context.getResources();
            int id = resources.getIdentifier(name, "string", context.getPackageName());
            if (id == 0) {
                return null;
            }
            text = resources.getString(id);
            cache.put(name, text);
            return text;
        }
    }

    public static String formatNamedString(Context context, String name, String appName) {
        String format = getNamedString(context, name);
        if (format == null) {
            return null;
        }
        return String.format(format, appName);
    }
}
