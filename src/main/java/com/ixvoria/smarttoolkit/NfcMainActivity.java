package com.ixvoria.smarttoolkit;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;

import com.ixvoria.supertoolbox.R;

/**
 * Opened from the home screen it asks for a tag; opened by an NFC intent it puts the intent's
 * NDEF messages into App.ndefMessages and shows them in TagList.
 */
public class NfcMainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.applyLanguage(this);
        setContentView(R.layout.nfc_main);
        showMessages(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showMessages(intent);
    }

    void showMessages(Intent intent) {
        Parcelable[] rawMessages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (rawMessages == null) {
            return;
        }
        NdefMessage[] messages = new NdefMessage[rawMessages.length];
        for (int i = 0; i < rawMessages.length; i++) {
            messages[i] = (NdefMessage) rawMessages[i];
        }
        ((App) getApplication()).ndefMessages = messages;
        startActivity(new Intent(this, TagList.class));
    }
}
