/*
 * Handles incoming cloud messages as queued background work and turns them into status-bar
 * notifications. onHandleWork reads the extras in order: a "logout" extra logs the user out and
 * ends; otherwise the home screen is told to refresh. A "message" extra is needed before any
 * notification is shown. If "newEnergy" is also present, the message is shown and the energy
 * amount is stored and broadcast. Otherwise the message extras are passed into the MainActivity
 * intent. Every notification is posted with id 0, so a new one replaces the previous one.
 */
package com.valralin.bxt.gcm;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.widget.RemoteViews;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.valralin.bxt.R;
import com.valralin.bxt.business.EnergyRecieveHandler;
import com.valralin.bxt.business.HomeHandler;
import com.valralin.bxt.business.LoginHandler;
import com.valralin.bxt.ui.main.MainActivity;
import com.valralin.bxt.util.BitmapUtil;
import com.valralin.bxt.util.LogUtils;
import com.valralin.bxt.util.PrefUtil;

public class GcmIntentService extends JobIntentService {
    private static final String TAG = LogUtils.makeLogTag(GcmIntentService.class);
    /**
     * JobIntentService expects the same job id for every enqueueWork call for this service class.
     */
    private static final int SERVICE_JOB_ID = 50;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, GcmIntentService.class, SERVICE_JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // Only data messages with non-empty extras are handled; other message types and empty
        // bundles skip straight to releasing the wake lock.
        if (!extras.isEmpty() && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) { // has effect of unparcelling Bundle

            // Logout takes priority over every other extra in the same message.
            if (intent.hasExtra("logout")) {
                LoginHandler.getInstance(getApplicationContext()).logout();
                return;
            }

            // The refresh broadcast goes out even when there is no "message" to display.
            sendBroadcast(new Intent(HomeHandler.HOME_REFRESH_INTENT_FILETER));

            if (!intent.hasExtra("message"))
                return;

            // With "newEnergy" present, the message's own extras are not passed on to
            // MainActivity, because the reward path shows the notification with a null intent.
            if (intent.hasExtra("newEnergy")) {
                generateRewardNotification(intent.getStringExtra("message"), intent.getStringExtra("newEnergy"));
                return;
            }
            generateNotification(intent.getStringExtra("message"), intent);

        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * 보상 에너지 푸시를 위한 분기
     */
    private void generateRewardNotification(String message, String newEnergy) {
        // A null or "0" value shows nothing at all. Any other string first shows the notification
        // and then tries to record the reward.
        if (newEnergy != null && !"0".equals(newEnergy)) {

            generateNotification(message, null);

            // A value such as "abc" fails to parse; the error is ignored, so the notification
            // stays up but no energy is stored or broadcast.
            try {
                int energyValue = Integer.parseInt(newEnergy);
                EnergyRecieveHandler.setRewardEnergy(getApplicationContext(), energyValue);
                sendBroadcast(new Intent(EnergyRecieveHandler.REWARD_INTENT_FILTER));
            } catch (Exception ignore) {
            }
            return;
        }
    }

    // PUSH 메시지로 Notification 표시
    private void generateNotification(String message, Intent intent) {
        // On Android O and later the notification needs its channel, so the "normal" channel is
        // created the first time it is missing.
        if (NotificationChannelManager.isNoneMatchChannel(this)) {
            NotificationChannelManager.createDefaultChannel(this);
        }

        // AndroidManifest.xml 에 선언한 Activity 로 이동 할 수 있도록 Intent 생성
        Intent contentIntent = new Intent(this, MainActivity.class);
        // These flags reuse an existing MainActivity at the top of the task instead of stacking a
        // new copy.
        contentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The message's extras are copied so MainActivity receives the push data when the
        // notification is tapped.
        if (intent != null) {
            contentIntent.putExtras(intent.getExtras());
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NotificationChannelManager.CHANNEL_MORMAL);

        // With request code 0 and FLAG_UPDATE_CURRENT, each new notification replaces the extras
        // of the previous PendingIntent, and FLAG_ONE_SHOT lets it fire only once.
        builder.setContentIntent(PendingIntent.getActivity(this, 0, contentIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT))
                .setContentTitle(this.getString(R.string.app_name))
                .setContentText(message)
                .setTicker(message)
                .setSmallIcon(R.drawable.icon_notification_small)
                .setLargeIcon(BitmapUtil.toBitmap(this, R.mipmap.launcher_icon));

        // 젤리빈 이상에서 긴 메시지는 확장 스타일로 표시한다.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN || message.length() <= 10) {
        } else {
            // Long messages, for example 11 characters or more on Jelly Bean and later, get the
            // expandable big-text style so the full text can be shown.
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(this.getString(R.string.app_name));
            bigTextStyle.bigText(message);
            builder.setStyle(bigTextStyle);
        }

        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults = 0; // 알림 무음

        // 알림옵션 on 의 경우
        if(PrefUtil.getAlarmOption(getApplicationContext() )) {
            // Vibration and sound are added only when the user's alarm option is on; lights are
            // added in both cases.
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notification.defaults |= Notification.DEFAULT_SOUND;
        }
        notification.defaults |= Notification.DEFAULT_LIGHTS;

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 means only the latest push stays visible.
        notificationManager.notify(0, notification);
    }

    /**
     * Builds an expandable notification from the noti_base layout, with the app name as title and
     * notMsg rendered from HTML. It always vibrates, plays sound and flashes lights, and it is
     * posted under id 0 like the others.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void generateCustomNotification(String message, String notMsg) {
        // AndroidManifest.xml 에 선언한 Activity 로 이동 할 수 있도록 Intent 생성
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // 실제 뷰가 그려지는 부분이다.
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.noti_base);
        // Notification 에 필요한 PendingIntent 를 설정하고 Notification 메시지의 시그니처 설정
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentIntent(PendingIntent.getActivity(this, 0, intent, 0))
                .setContentTitle(this.getString(R.string.app_name))
                .setContentText(message)
                .setTicker(message)
                .setSmallIcon(R.drawable.icon_notification_small)
                .setLargeIcon(BitmapUtil.toBitmap(this, R.mipmap.launcher_icon));
        Notification notify = builder.build();
        notify.bigContentView = contentView; // 확장 Notification 을 위한 부분이다.
        // 화면에 표시될 텍스트는 Html 의 내용을 대부분 적용할 수 있다.
        String title = getString(R.string.app_name);
        contentView.setTextViewText(R.id.noti_title, title);
        // Html.fromHtml turns markup in notMsg into styled text for the layout's message view.
        contentView.setTextViewText(R.id.noti_message, Html.fromHtml(notMsg));
        notify.flags |= Notification.FLAG_AUTO_CANCEL;

        notify.defaults |= Notification.DEFAULT_VIBRATE;
        notify.defaults |= Notification.DEFAULT_SOUND;
        notify.defaults |= Notification.DEFAULT_LIGHTS;
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0, notify); // 알림을 띄움
    }

}
