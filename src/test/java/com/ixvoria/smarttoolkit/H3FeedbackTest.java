/*
 * Tests the feedback dialogs from the home screen. The first question's positive or negative
 * button leads to a rate question or an email question. The rate question's positive button writes
 * the rated pref and opens the store page; the email question's opens a mail chooser. home()
 * builds the activity and denies the first-run permission request, so that request is settled
 * first.
 */
package com.ixvoria.smarttoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.ixvoria.supertoolbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class H3FeedbackTest {

    static MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        H1StartTest.answerPermissions(main, PackageManager.PERMISSION_DENIED);
        return main;
    }

    /** Presses a button of the dialog on top and checks the message of the next one. */
    static void answer(int button, MainActivity main, int nextQuestion) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // The main looper is idled before the latest dialog is read, so the work the click posted
        // has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(nextQuestion),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void rateWritesThePrefAndOpensTheStore() {
        MainActivity main = home();
        View feedback = main.findViewById(R.id.buttonFeedback);
        assertEquals(View.VISIBLE, feedback.getVisibility());
        feedback.performClick();
        answer(DialogInterface.BUTTON_POSITIVE, main, R.string.rate_question);
        // This is the second positive press, on the rate question, which both stores "rated" and
        // starts the store intent checked below.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("rated", false));
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is a market URI for the app's own package.
        assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());
    }

    @Test
    public void withoutAStoreAppTheWebPageOpens() {
        MainActivity main = home();
        // With checkActivities on, Robolectric fails a start whose intent no activity resolves, so
        // the market link cannot open. Only the Play web URL is given a resolving browser, and the
        // test expects that page to be started.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=" + main.getPackageName()));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);

        main.findViewById(R.id.buttonFeedback).performClick();
        // These are the same two positive presses as in the rate test, without checking the
        // dialogs in between.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(web.getDataString(), shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void emailOpensAChooserWithAMailtoIntent() {
        MainActivity main = home();
        main.findViewById(R.id.buttonFeedback).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE, main, R.string.email_question);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the mail intent in EXTRA_INTENT; its SENDTO action and mailto scheme
        // are checked on that inner intent.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT).contains(main.getPackageName()));
        // Sending mail does not count as rating.
        assertTrue(!PreferenceManager.getDefaultSharedPreferences(main).getBoolean("rated", false));
    }
}
