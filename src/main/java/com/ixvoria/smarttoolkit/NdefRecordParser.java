package com.ixvoria.smarttoolkit;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import java.util.ArrayList;
import java.util.List;

import nfc.ndef.record.parsed.ParsedNdefRecord;
import nfc.ndef.record.parsed.TextRecord;
import nfc.ndef.record.parsed.UriRecord;

/**
 * Turns the records of an NDEF message into records TagList can show. Text and URI records are
 * kept, in message order; records of other types are left out.
 */
public class NdefRecordParser {

    public static List<ParsedNdefRecord> parseMessage(NdefMessage message) {
        List<ParsedNdefRecord> records = new ArrayList<ParsedNdefRecord>();
        for (NdefRecord record : message.getRecords()) {
            if (UriRecord.isUri(record)) {
                records.add(UriRecord.parse(record));
            } else if (TextRecord.isText(record)) {
                records.add(TextRecord.parse(record));
            }
        }
        return records;
    }
}
