/*
 * Checks how NFC tags are listed. ndefIntent wraps records in one NDEF message on a discovered
 * intent. shownRecords opens the NFC screen with that intent, follows the list screen it starts,
 * and reads the text of every other row. Text and URI records are listed in order; a UTF-16 text
 * record and an absolute-URI record are decoded, and a MIME record is left out. Opened from its
 * tile with no tag, the NFC screen starts nothing.
 */
package com.ixvoria.smarttoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoria.supertoolbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.Charset;

@RunWith(RobolectricTestRunner.class)
public class T31NfcTest {

    static Intent ndefIntent(NdefRecord... records) {
        Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED);
        intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {new NdefMessage(records)});
        return intent;
    }

    /**
     * Both activities are built from intents, the list screen from the one the NFC screen started,
     * so the records travel exactly as that intent carries them.
     */
    static String[] shownRecords(Intent nfcIntent) {
        NfcMainActivity nfc = Robolectric.buildActivity(NfcMainActivity.class, nfcIntent).setup().get();
        TagList tags = Robolectric.buildActivity(TagList.class, shadowOf(nfc).getNextStartedActivity()).setup().get();
        LinearLayout list = tags.findViewById(R.id.list);
        // Each record is followed by its divider.
        String[] texts = new String[list.getChildCount() / 2];
        for (int i = 0; i < texts.length; i++)
            texts[i] = ((TextView) list.getChildAt(2 * i)).getText().toString();
        return texts;
    }

    @Test
    public void textAndUriRecordsAreListed() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonNfc).performClick();
        NfcMainActivity nfc = Robolectric.buildActivity(NfcMainActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Opened from its tile it waits for a tag.
        assertEquals(null, shadowOf(nfc).getNextStartedActivity());

        String[] shown = shownRecords(ndefIntent(NdefRecord.createTextRecord("en", "Hello tag"),
                NdefRecord.createUri("https://www.example.com/x")));
        assertEquals(2, shown.length);
        assertEquals("Hello tag", shown[0]);
        assertEquals("https://www.example.com/x", shown[1]);
    }

    @Test
    public void utf16TextAbsoluteUriAndOtherRecords() {
        // Java's UTF-16 charset writes a byte-order mark ahead of the big-endian text.
        byte[] text = "Grüße".getBytes(Charset.forName("UTF-16"));
        byte[] payload = new byte[3 + text.length];
        // The status byte of an NDEF Text record: bit 7 marks UTF-16 and the low bits give the
        // language code's length, 2 for de.
        payload[0] = (byte) (0x80 | 2);
        payload[1] = 'd';
        payload[2] = 'e';
        System.arraycopy(text, 0, payload, 3, text.length);
        // Three records but two rows: the MIME record gives no row, and the absolute-URI record
        // shows its type field, which holds the URI.
        String[] shown = shownRecords(ndefIntent(
                new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], payload),
                NdefRecord.createMime("application/x-other", new byte[] {1}),
                new NdefRecord(NdefRecord.TNF_ABSOLUTE_URI, "tel:123".getBytes(), new byte[0], new byte[0])));
        assertEquals(2, shown.length);
        assertEquals("Grüße", shown[0]);
        assertEquals("tel:123", shown[1]);
    }

    @Test
    public void backClosesTheList() {
        // Built without any tag intent; the back button still has to work on an empty list.
        TagList tags = Robolectric.buildActivity(TagList.class).setup().get();
        tags.findViewById(R.id.buttonBack).performClick();
        assertTrue(tags.isFinishing());
    }
}
