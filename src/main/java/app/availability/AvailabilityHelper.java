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
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;

import app.strings.codec.StringDecoder;

import com.ixvoria.supertoolbox.R;

public class AvailabilityHelper extends q.j.a.j.h.q_2 {
    public static final Object lock;
    public static final AvailabilityHelper INSTANCE2;

    static {
        StringDecoder.decode("");
        lock = new Object();
        INSTANCE2 = new AvailabilityHelper();
    }

    @SuppressLint("HandlerLeak")
    public final class NotificationHandler
            extends q.j.a.j.k.h.a {
        public final Context appContext;

        public NotificationHandler(Context context) {
            super(Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper());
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
                    int errorCode = AvailabilityHelper.this.h(appContext, q.j.a.j.h.q_2.a_4);
                    int versionCode = q.j.a.j.h.r_2.a_4;
                    boolean resolvable = (errorCode == 1) || (errorCode == 2) || (errorCode == 3) || (errorCode == 9);
                    if (resolvable) {
                        AvailabilityHelper helper = AvailabilityHelper.this;
                        Context context = appContext;
                        Intent intent = helper.a(context, errorCode, StringDecoder.decode(""));
                        helper.notifyError(context, errorCode, intent == null ? null : PendingIntent.getActivity(context, 0, intent, 134217728));
                    }
                    break;
            }
        }
    }

    @TargetApi(20)
    public final void notifyError(Context context, int errorCode, PendingIntent pendingIntent) {
        if (errorCode == 18) {
            // Retry the check later instead of notifying right away.
            new NotificationHandler(context).sendEmptyMessageDelayed(1, 120000L);
            return;
        }
        if (pendingIntent == null) {
            if (errorCode == 6)
                Log.w(StringDecoder.decode(""), StringDecoder.decode(""));
            return;
        }
        k.q.e_2<String, String> messageCache = q.j.a.j.h.i.a.a_4;
        String title;
        if (errorCode == 6) {
            title = q.j.a.j.h.i.a.k(context, StringDecoder.decode(""));
        } else {
            title = q.j.a.j.h.i.a.j(context, errorCode);
        }
        if (title == null) {
            title = context.getResources().getString(2131624002);
        }
        String message;
        if (errorCode == 6) {
            message = q.j.a.j.h.i.a.l(context, StringDecoder.decode(""), q.j.a.j.h.i.a.a(context));
        } else {
            message = q.j.a.j.h.i.a.h(context, errorCode);
        }
        Resources resources = context.getResources();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(StringDecoder.decode(""));
        k.r.h.r_2.j_2 builder = new k.r.h.r_2.j_2(context);
        builder.t = true;
        builder.o.flags |= 0x10;
        builder.k = k.r.h.r_2.j_2.a(title);
        k.r.h.r_2.h style = new k.r.h.r_2.h();
        style.h = k.r.h.r_2.j_2.a(message);
        if (builder.r != style) {
            builder.r = style;
            if (style.a != builder) {
                style.a = builder;
                builder.h(style);
            }
        }
        if (k.r.h.q_2.p(context)) {
            int icon = context.getApplicationInfo().icon;
            builder.o.icon = icon;
            builder.w = 2;
            if (k.r.h.q_2.s(context)) {
                String actionTitle = resources.getString(2131624010);
                builder.h.add(new k.r.h.r_2.a(R.dimen.mcv2_settings_text_height, actionTitle, pendingIntent));
            } else {
                builder.q = pendingIntent;
            }
        } else {
            builder.o.icon = android.R.drawable.stat_sys_warning;
            String ticker = resources.getString(2131624002);
            builder.o.tickerText = k.r.h.r_2.j_2.a(ticker);
            builder.o.when = System.currentTimeMillis();
            builder.q = pendingIntent;
            builder.l = k.r.h.r_2.j_2.a(message);
        }
        if (k.r.h.q_2.f()) {
            if (!k.r.h.q_2.f()) {
                throw new IllegalStateException();
            }
            synchronized (lock) {}
            String channelId = StringDecoder.decode("");
            NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
            String channelName = context.getResources().getString(2131624001);
            if (channel == null) {
                channel = new NotificationChannel(channelId, channelName, 4);
                notificationManager.createNotificationChannel(channel);
            } else if (!channelName.contentEquals(channel.getName())) {
                channel.setName(channelName);
                notificationManager.createNotificationChannel(channel);
            }
            builder.u = channelId;
        }
        k.r.h.t compatBuilder = new k.r.h.t(builder);
        k.r.h.r_2.k_2 appliedStyle = compatBuilder.h.r;
        if (appliedStyle != null) {
            k.r.h.r_2.h bigTextStyle = (k.r.h.r_2.h) appliedStyle;
            new Notification.BigTextStyle(compatBuilder.a_4).setBigContentTitle(null).bigText(bigTextStyle.h);
        }
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt < 26 && sdkInt < 24) {
            compatBuilder.a_4.setExtras(compatBuilder.k_4);
        }
        Notification notification = compatBuilder.a_4.build();
        if (appliedStyle != null) {
            int styleFlag = k.r.h.r_2.a_4;
            Bundle extras = notification.extras;
        }
        int notificationId;
        switch (errorCode) {
            default:
                notificationId = 39789;
                break;
            case 1:
            case 2:
            case 3:
                notificationId = 10436;
                q.j.a.j.h.r_2.k.set(false);
                break;
        }
        notificationManager.notify(notificationId, notification);
    }

    @Override
    public Intent a(Context context, int errorCode, String trackingSource) {
        return super.a(context, errorCode, trackingSource);
    }

    public boolean showErrorDialog(Activity activity, int errorCode, int requestCode, DialogInterface.OnCancelListener cancelListener) {
        Intent intent = super.a(activity, errorCode, StringDecoder.decode(""));
        q.j.a.j.h.i.q_2 redirect = new q.j.a.j.h.i.q_2(intent, activity, requestCode);
        Dialog dialog;
        if (errorCode == 0) {
            dialog = null;
        } else {
            TypedValue value = new TypedValue();
            activity.getTheme().resolveAttribute(android.R.attr.alertDialogTheme, value, true);
            String resourceEntryName = activity.getResources().getResourceEntryName(value.resourceId);
            AlertDialog.Builder builder;
            if (StringDecoder.decode("").equals(resourceEntryName)) {
                builder = new AlertDialog.Builder(activity, 5);
            } else {
                builder = null;
            }
            if (builder == null) {
                builder = new AlertDialog.Builder(activity);
            }
            builder.setMessage(q.j.a.j.h.i.a.h(activity, errorCode));
            builder.setOnCancelListener(cancelListener);
            String buttonText = activity.getResources()
                    .getString(errorCode != 1 ? errorCode != 2 ? errorCode != 3 ? android.R.string.ok : 2131623995 : 2131624005 : 2131623998);
            if (buttonText != null) {
                builder.setPositiveButton(buttonText, redirect);
            }
            String title = q.j.a.j.h.i.a.j(activity, errorCode);
            if (title != null) {
                builder.setTitle(title);
            }
            dialog = builder.create();
        }
        if (dialog == null)
            return false;
        String tag = StringDecoder.decode("");
        if ((activity instanceof k.u.a.k_2)) {
            k.u.a.r_2 supportFragmentManager = ((k.u.a.k_2) activity).getSupportFragmentManager();
            q.j.a.j.h.y supportFragment = new q.j.a.j.h.y();
            k.r.h.q_2.t(dialog, StringDecoder.decode(""));
            dialog.setOnCancelListener(null);
            dialog.setOnDismissListener(null);
            supportFragment.a = dialog;
            supportFragment.h = cancelListener;
            supportFragment.show(supportFragmentManager, tag);
        } else {
            FragmentManager fragmentManager = activity.getFragmentManager();
            ErrorDialogFragment fragment = new ErrorDialogFragment();
            k.r.h.q_2.t(dialog, StringDecoder.decode(""));
            dialog.setOnCancelListener(null);
            dialog.setOnDismissListener(null);
            fragment.dialog = dialog;
            fragment.cancelListener = cancelListener;
            fragment.show(fragmentManager, tag);
        }
        return true;
    }

    @Override
    public int h(Context context, int minVersion) {
        return super.h(context, minVersion);
    }
}
