/*
 * Shows the records of the first NDEF message stored on the application object, one view per
 * parsed record, each followed by a divider, and provides a back button that closes the screen.
 */
package com.ixvoria.smarttoolkit;

import android.app.Activity;
import android.nfc.NdefMessage;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixvoria.supertoolbox.R;

import java.util.List;

import nfc.ndef.record.parsed.ParsedNdefRecord;

public class TagList extends Activity {
    Button backButton;
    private LinearLayout listLayout;
    NdefMessage[] messages;
    App app;

    /**
     * A null or empty array adds nothing. Only messages[0] is parsed, and any further messages are
     * not shown.
     */
    void showRecords(NdefMessage[] messages) {
        if (messages == null || messages.length == 0) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout content = listLayout;

        // Parse the first message in the list
        // Build views for all of the sub records
        List<ParsedNdefRecord> records = NdefRecordParser.parseMessage(messages[0]);
        final int size = records.size();
        for (int i = 0; i < size; i++) {
            ParsedNdefRecord record = records.get(i);
            View recordView = record.getView(this, inflater, content, i);
            // Records go at index 2i and their dividers at 2i+1, so the pairs alternate and come
            // before any children the layout already had; for example, the third record goes at 4
            // and its divider at 5.
            content.addView(recordView, 2 * i);
            View divider = inflater.inflate(R.layout.tag_divider, content, false);
            content.addView(divider, 2 * i + 1);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tag_list);

        // Add list
        listLayout = (LinearLayout) findViewById(R.id.list);

        // Add back button
        backButton = (Button) findViewById(R.id.buttonBack);
        backButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
            }
        });

        // Retrieve messages
        app = ((App) getApplication());
        messages = app.ndefMessages;

        // Show message
        showRecords(messages);
    }

}
