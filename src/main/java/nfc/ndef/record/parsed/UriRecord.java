package nfc.ndef.record.parsed;

import android.app.Activity;
import android.net.Uri;
import android.nfc.NdefRecord;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvoria.supertoolbox.R;

import java.util.Arrays;

/**
 * A URI record: well-known type "U" (prefix code and rest of the URI) or an absolute URI. The
 * framework's NdefRecord.toUri expands the prefix code.
 */
public class UriRecord implements ParsedNdefRecord {
    private final Uri uri;

    UriRecord(Uri uri) {
        this.uri = uri;
    }

    public static boolean isUri(NdefRecord record) {
        return record.getTnf() == NdefRecord.TNF_ABSOLUTE_URI
                || (record.getTnf() == NdefRecord.TNF_WELL_KNOWN
                        && Arrays.equals(record.getType(), NdefRecord.RTD_URI));
    }

    public static UriRecord parse(NdefRecord record) {
        return new UriRecord(record.toUri());
    }

    @Override
    public View getView(Activity activity, LayoutInflater inflater, ViewGroup parent, int offset) {
        TextView view = (TextView) inflater.inflate(R.layout.tag_text, parent, false);
        view.setText(uri.toString());
        return view;
    }
}
