/*
 * Turns availability error codes from the superclass check into user-facing notifications and
 * dialogs. notifyError takes its title and text from ErrorStrings and picks a layout from device
 * features. On newer platforms it routes the notification through a channel, and it posts it under
 * one of two fixed ids. Code 18 instead schedules a NotificationHandler, which re-runs the check
 * two minutes later and notifies only if the new code is resolvable. showErrorDialog builds a
 * themed AlertDialog whose positive button goes through ResolutionClickListener, and hosts it in
 * an ErrorDialogFragment.
 */
package app.availability;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;

import app.strings.codec.StringDecoder;
import app.util.ParcelUtils;

import com.ixvoria.supertoolbox.R;

public class AvailabilityHelper extends GooglePlayAvailability {
    public static final Object lock;
    /**
     * Single shared instance, created in the static block after lock.
     */
    public static final AvailabilityHelper INSTANCE;

    static {
        StringDecoder.decode("");
        lock = new Object();
        INSTANCE = new AvailabilityHelper();
    }

    @SuppressLint("HandlerLeak")
    public final class NotificationHandler
            extends Handler {
        public final Context appContext;

        public NotificationHandler(Context context) {
            // Binds to the calling thread's looper when there is one, otherwise the main looper,
            // so the handler can be created from a thread that has no looper.
            super(Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper());
            // The application context is kept so the delayed message does not hold on to an
            // activity-level context.
            appContext = context.getApplicationContext();
        }

        @Override
        public final void handleMessage(Message message) {
            switch (message.what) {
                default:
                    String tag = StringDecoder.decode("");
                    int what = message.what;
                    Log.w(tag, new StringBuilder(50).append(StringDecoder.decode("")).append(what).toString());
                    break;
                case 1:
                    // Message 1 re-runs the availability check with the SDK_VERSION minimum and
                    // notifies only for codes 1, 2, 3 or 9; any other code is dropped without a
                    // notification.
                    int errorCode = AvailabilityHelper.this.checkGooglePlayServices(appContext, GooglePlayAvailability.SDK_VERSION);
                    boolean resolvable = (errorCode == 1) || (errorCode == 2) || (errorCode == 3) || (errorCode == 9);
                    if (resolvable) {
                        Intent intent = getErrorResolutionIntent(appContext, errorCode, StringDecoder.decode(""));
                        // A null resolution intent becomes a null PendingIntent, which makes
                        // notifyError return without posting. FLAG_UPDATE_CURRENT reuses a
                        // matching PendingIntent with request code 0 and replaces its extras.
                        notifyError(appContext, errorCode, intent == null ? null : PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                    }
                    break;
            }
        }
    }

    @TargetApi(20)
    public final void notifyError(Context context, int errorCode, PendingIntent pendingIntent) {
        // Code 18 posts message 1 after 120000 ms (two minutes) and returns without a
        // notification; the handler later calls back into this method with a fresh code.
        if (errorCode == 18) {
            // Retry the check later instead of notifying right away.
            new NotificationHandler(context).sendEmptyMessageDelayed(1, 120000L);
            return;
        }
        // Without a PendingIntent nothing is posted; code 6 also logs a warning.
        if (pendingIntent == null) {
            if (errorCode == 6)
                Log.w(StringDecoder.decode(""), StringDecoder.decode(""));
            return;
        }
        String title;
        // Code 6 takes its title and message from named strings, with the message formatted around
        // the app name; other codes use the per-code ErrorStrings lookups. A null title falls back
        // to the generic availability title resource.
        if (errorCode == 6) {
            title = ErrorStrings.getNamedString(context, StringDecoder.decode(""));
        } else {
            title = ErrorStrings.getErrorTitle(context, errorCode);
        }
        if (title == null) {
            title = context.getResources().getString(R.string.availability_title);
        }
        String message;
        if (errorCode == 6) {
            message = ErrorStrings.formatNamedString(context, StringDecoder.decode(""), ErrorStrings.getAppName(context));
        } else {
            message = ErrorStrings.getErrorMessage(context, errorCode);
        }
        Resources resources = context.getResources();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(StringDecoder.decode(""));
        Notification.Builder builder = new Notification.Builder(context);
        builder.setLocalOnly(true);
        builder.setAutoCancel(true);
        builder.setContentTitle(title);
        Notification.BigTextStyle style = new Notification.BigTextStyle();
        style.bigText(message);
        builder.setStyle(style);
        // With the watch feature, the notification uses the app's own icon at maximum priority. If
        // isInstantApp is also true, the PendingIntent becomes an action button instead of the tap
        // target. Otherwise the system warning icon, a ticker, the current time and short content
        // text are set, and a tap fires the PendingIntent.
        if (ParcelUtils.hasWatchFeature(context)) {
            int icon = context.getApplicationInfo().icon;
            builder.setSmallIcon(icon);
            builder.setPriority(Notification.PRIORITY_MAX);
            if (ParcelUtils.isInstantApp(context)) {
                String actionTitle = resources.getString(R.string.availability_open);
                builder.addAction(R.drawable.availability_action, actionTitle, pendingIntent);
            } else {
                builder.setContentIntent(pendingIntent);
            }
        } else {
            builder.setSmallIcon(android.R.drawable.stat_sys_warning);
            String ticker = resources.getString(R.string.availability_title);
            builder.setTicker(ticker);
            builder.setWhen(System.currentTimeMillis());
            builder.setContentIntent(pendingIntent);
            builder.setContentText(message);
        }
        if (ParcelUtils.isAtLeastO()) {
            if (!ParcelUtils.isAtLeastO()) {
                throw new IllegalStateException();
            }
            synchronized (lock) {}
            String channelId = StringDecoder.decode("");
            // The channel is created at high importance on first use. It is re-registered when its
            // stored name differs from the current resource, so a changed or translated name is
            // picked up, and an unchanged channel is left alone.
            NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
            String channelName = context.getResources().getString(R.string.availability_channel);
            if (channel == null) {
                channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
            } else if (!channelName.contentEquals(channel.getName())) {
                channel.setName(channelName);
                notificationManager.createNotificationChannel(channel);
            }
            builder.setChannelId(channelId);
        }
        Notification notification = builder.build();
        int notificationId;
        // Codes 1, 2 and 3 share id 10436 and clear GooglePlayConstants.initialized, and every
        // other code uses 39789. Posting under an existing id replaces the earlier notification
        // with that id instead of adding another.
        switch (errorCode) {
            default:
                notificationId = 39789;
                break;
            case 1:
            case 2:
            case 3:
                notificationId = 10436;
                GooglePlayConstants.initialized.set(false);
                break;
        }
        notificationManager.notify(notificationId, notification);
    }

    @Override
    public Intent getErrorResolutionIntent(Context context, int errorCode, String trackingSource) {
        return super.getErrorResolutionIntent(context, errorCode, trackingSource);
    }

    public boolean showErrorDialog(Activity activity, int errorCode, int requestCode, DialogInterface.OnCancelListener cancelListener) {
        Intent intent = super.getErrorResolutionIntent(activity, errorCode, StringDecoder.decode(""));
        // The resolution intent and requestCode go to ResolutionClickListener, which becomes the
        // handler of the positive button.
        ResolutionClickListener redirect = new ResolutionClickListener(intent, activity, requestCode);
        Dialog dialog;
        // Code 0 yields no dialog, so the method returns false.
        if (errorCode == 0) {
            dialog = null;
        } else {
            TypedValue value = new TypedValue();
            // Reads the activity theme's alertDialogTheme attribute. When its resource entry name
            // matches the decoded string, the dialog uses the device-default light theme;
            // otherwise the builder's default theme applies.
            activity.getTheme().resolveAttribute(android.R.attr.alertDialogTheme, value, true);
            String resourceEntryName = activity.getResources().getResourceEntryName(value.resourceId);
            AlertDialog.Builder builder;
            if (StringDecoder.decode("").equals(resourceEntryName)) {
                builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            } else {
                builder = null;
            }
            if (builder == null) {
                builder = new AlertDialog.Builder(activity);
            }
            builder.setMessage(ErrorStrings.getErrorMessage(activity, errorCode));
            builder.setOnCancelListener(cancelListener);
            String buttonText = activity.getResources()
                    .getString(errorCode != 1 ? errorCode != 2 ? errorCode != 3 ? android.R.string.ok : R.string.availability_enable : R.string.availability_update : R.string.availability_install);
            if (buttonText != null) {
                builder.setPositiveButton(buttonText, redirect);
            }
            String title = ErrorStrings.getErrorTitle(activity, errorCode);
            if (title != null) {
                builder.setTitle(title);
            }
            dialog = builder.create();
        }
        if (dialog == null)
            return false;
        String tag = StringDecoder.decode("");
        if ((activity instanceof Activity)) {
            FragmentManager fragmentManager = activity.getFragmentManager();
            ErrorDialogFragment fragment = new ErrorDialogFragment();
            ParcelUtils.checkNotNull(dialog, StringDecoder.decode(""));
            // The dialog's own listeners are cleared and the cancel listener goes to the fragment
            // instead, which forwards cancellation and owns the dialog from here on.
            dialog.setOnCancelListener(null);
            dialog.setOnDismissListener(null);
            fragment.dialog = dialog;
            fragment.cancelListener = cancelListener;
            fragment.show(fragmentManager, tag);
        } else {
            FragmentManager fragmentManager = activity.getFragmentManager();
            ErrorDialogFragment fragment = new ErrorDialogFragment();
            ParcelUtils.checkNotNull(dialog, StringDecoder.decode(""));
            dialog.setOnCancelListener(null);
            dialog.setOnDismissListener(null);
            fragment.dialog = dialog;
            fragment.cancelListener = cancelListener;
            fragment.show(fragmentManager, tag);
        }
        // true means the fragment was handed to the fragment manager; the dialog itself appears
        // once that transaction runs.
        return true;
    }

    @Override
    public int checkGooglePlayServices(Context context, int minVersion) {
        return super.checkGooglePlayServices(context, minVersion);
    }
}
