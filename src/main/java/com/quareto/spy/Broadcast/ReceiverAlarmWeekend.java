/*
 * Posts a notification when a broadcast arrives, using the "name" extra as title and "msg" as
 * text, and opens MainActivity when tapped. On Android O and later it first registers the channel,
 * because notifications posted to an unregistered channel are not shown there. Every call posts
 * under the same notification id, so a new broadcast replaces the notification already shown.
 */
package com.quareto.spy.Broadcast;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.quareto.spy.MainActivity;
import com.quareto.spy.R;

public class ReceiverAlarmWeekend extends BroadcastReceiver {
    /**
     * Held as fields but filled fresh on every onReceive.
     */
    private  String name , msg;
    @Override
    public void onReceive(Context context,Intent intent) {

        // getStringExtra returns null when the extra is absent, giving an empty title or text.
        name = intent.getStringExtra("name");
        msg = intent.getStringExtra("msg");

        Intent openAppIntent = new Intent(context, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings back an existing MainActivity and removes activities
        // above it instead of stacking a new copy.
        openAppIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with the same intent yields the same PendingIntent each time;
        // FLAG_IMMUTABLE is required on Android 12 and later targets.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                        context, 0, openAppIntent, PendingIntent.FLAG_IMMUTABLE);

        Log.d("ppppp", "onReceive: ");
        NotificationManager notificationManager =  (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        final String NOTIFICATION_CHANNEL_ID = "my_channel_id_01";

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "My Notifications", NotificationManager.IMPORTANCE_HIGH);
            // Configure the notification channel.
            notificationChannel.setDescription("Channel description");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            notificationChannel.enableVibration(true);
            // Creating a channel whose id already exists does not reset it, so calling this on
            // every broadcast is harmless.
            notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);


        notificationBuilder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.icon_round)
                .setTicker("Hearty365")
                .setContentTitle(name)
                .setContentText(msg)
                .setContentIntent(pendingIntent)
                .setContentInfo("Info");
        // Fixed id 1, so the newest alarm replaces the previous notification.
        notificationManager.notify(1, notificationBuilder.build());
    }
}
