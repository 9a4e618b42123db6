/*
 * Turns a scheduled broadcast into a system notification while the app is in the background.
 * onReceive drops the broadcast when the foreground check is true. Otherwise showNotice reads
 * noticeType, title and noticeId from the intent extras and builds either a plain text notice or a
 * custom-layout image notice. Both builders share the same steps: a tap opens AppActivity, the raw
 * notice resource is the sound, a high-importance channel is created on Android 8.0 and later, and
 * the notification is posted under noticeId.
 */
package com.syroren.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.syroren.application.HummerActivityLifecycle;

import org.cocos2dx.lua.AppActivity;

import slots.galaxy.casino.R;

import static android.util.TypedValue.COMPLEX_UNIT_SP;

public class NoticeAlarmReceiver extends BroadcastReceiver {
    /**
     * These values are the noticeType extra that NoticeMgr puts on each alarm intent; a missing
     * extra falls back to the normal type.
     */
    public static final int NOTICE_TYPE_NORMAL = 1;
    public static final int NOTICE_TYPE_IMAGE = 2;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (HummerActivityLifecycle.checkIsForeground()) return;
        showNotice(context, intent);
    }

    private void showNotice(Context context, Intent intent){
        int noticeType =  intent.getIntExtra("noticeType", NOTICE_TYPE_NORMAL);
        String title = intent.getStringExtra("title");
        // noticeId defaults to 0 and is also the notification id, so a second notice with the same
        // id replaces the one already shown.
        int noticeId = intent.getIntExtra("noticeId", 0);

        // Any noticeType other than the two constants matches no case and shows nothing.
        switch(noticeType)
        {
            case NOTICE_TYPE_NORMAL:
            {
                String desc = intent.getStringExtra("desc");
                showNormalNotice(context, noticeId, title, desc);
            }
            break;
            case NOTICE_TYPE_IMAGE:
            {
                int fontSize =  intent.getIntExtra("fontSize", 20);
                showImageNotice(context, noticeId, title, fontSize);
            }
            break;
        }
    }

    private void showNormalNotice(Context context, int noticeId, String title, String desc){
        PendingIntent contentIntent = PendingIntent.getActivity(
                context, 0, new Intent(context, AppActivity.class), PendingIntent.FLAG_IMMUTABLE);
        // Builds an android.resource URI from the package name and the raw resource id of the
        // notice sound.
        String path = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + R.raw.notice;
        Uri uri = Uri.parse(path);

        Notification notification;
        String  NOTIFICATION_CHANNEL_ID = "00101";

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android 8.0 the sound comes from the channel, so it is set there, and before 8.0 it
        // is set on the builder below; a channel that already exists keeps its earlier sound when
        // it is created again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "NormalNotice", importance);
            channel.setSound(uri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            if(mNotificationManager != null)
                mNotificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)

                .setContentTitle(title)
                .setContentText(desc)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(contentIntent)
                .setPriority(Notification.PRIORITY_MAX);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            builder.setSound(uri);

        notification = builder.build();
        if(mNotificationManager!=null)
            mNotificationManager.notify(noticeId, notification);
    }

    private void showImageNotice(Context context, int noticeId, String title, int fontSize){
        PendingIntent contentIntent = PendingIntent.getActivity(
                context, 0, new Intent(context, AppActivity.class), PendingIntent.FLAG_IMMUTABLE);
        String path = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + R.raw.notice;
        Uri uri = Uri.parse(path);

        Notification notification;
        // A separate channel id keeps image notices apart from normal ones, so the device holds
        // separate settings for each.
        String  NOTIFICATION_CHANNEL_ID = "00102";

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "ImageNotice", importance);
            channel.setSound(uri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            if(mNotificationManager != null)
                mNotificationManager.createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(contentIntent);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            builder.setSound(uri);

        notification =  builder.build();

        // The custom layout is filled after build(); the same title text and sp font size go into
        // both the title and title_bg views.
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.image_notice);
        remoteView.setTextViewText(R.id.title, title);
        remoteView.setTextViewText(R.id.title_bg, title);
        // setTextViewTextSize and the expanded view need API 16, so older devices keep the
        // layout's own text size and get only the collapsed view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            remoteView.setTextViewTextSize(R.id.title, COMPLEX_UNIT_SP, fontSize);
            remoteView.setTextViewTextSize(R.id.title_bg, COMPLEX_UNIT_SP, fontSize);
            notification.bigContentView = remoteView;
        }
        notification.contentView = remoteView;

        if(mNotificationManager!=null)
            mNotificationManager.notify(noticeId, notification);
    }
}
