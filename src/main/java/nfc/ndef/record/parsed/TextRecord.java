package nfc.ndef.record.parsed;

import android.app.Activity;
import android.nfc.NdefRecord;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvoria.supertoolbox.R;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * An NFC Forum well-known text record: a status byte (bit 7 set for UTF-16, bits 0-5 the length
 * of the language code), the language code, then the text.
 */
public class TextRecord implements ParsedNdefRecord {
    private final String text;

    TextRecord(String text) {
        this.text = text;
    }

    public static boolean isText(NdefRecord record) {
        return record.getTnf() == NdefRecord.TNF_WELL_KNOWN
                && Arrays.equals(record.getType(), NdefRecord.RTD_TEXT);
    }

    public static TextRecord parse(NdefRecord record) {
        byte[] payload = record.getPayload();
        Charset charset = Charset.forName((payload[0] & 0x80) == 0 ? "UTF-8" : "UTF-16");
        int languageLength = payload[0] & 0x3F;
        // The language code is skipped: only the text is shown.
        return new TextRecord(new String(payload, 1 + languageLength, payload.length - 1 - languageLength, charset));
    }

    @Override
    public View getView(Activity activity, LayoutInflater inflater, ViewGroup parent, int offset) {
        TextView view = (TextView) inflater.inflate(R.layout.tag_text, parent, false);
        view.setText(text);
        return view;
    }
}
