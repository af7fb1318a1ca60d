package nfc.ndef.record.parsed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One NDEF record in a form that can be shown. TagList adds the returned view to its list itself,
 * so implementations inflate it unattached.
 */
public interface ParsedNdefRecord {
    View getView(Activity activity, LayoutInflater inflater, ViewGroup parent, int offset);
}
