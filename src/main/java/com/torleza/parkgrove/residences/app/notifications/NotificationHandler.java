/*
 * Creates the app's two notification channels and builds notifications whose tap opens the Login
 * screen. The constructor registers a high-importance and a low-importance channel on API 26 and
 * later. On those versions createNotification goes to the channel-based builder and picks the
 * channel by isHigh; on older versions it uses a builder without a channel. Callers build and post
 * the returned builder themselves through getManager, which fetches the system NotificationManager
 * on first use and caches it.
 */
package com.torleza.parkgrove.residences.app.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import com.google.gson.Gson;

import com.torleza.parkgrove.residences.app.R;
import com.torleza.parkgrove.residences.app.views.Login;

public class NotificationHandler extends ContextWrapper {

    /**
     * Channel ids given to the system: isHigh true selects "1" and false selects "2".
     */
    public static final String CHANNEL_HIGH_ID = "1";
    private final String CHANNEL_HIGH_NAME = "HIGH_CHANNEL";

    public static final String CHANNEL_LOW_ID = "2";
    private final String CHANNEL_LOW_NAME = "LOW_CHANNEL";

    private NotificationManager manager;
    Context thiscontext;
    Gson gson = new Gson();

    public NotificationHandler(Context base) {
        super(base);

        // Must follow super(base), because createChannels calls getManager, which needs the base
        // context to look up the system service.
        createChannels();

        thiscontext = getBaseContext();

    }

    private void createChannels(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channelHigh = new NotificationChannel(CHANNEL_HIGH_ID, CHANNEL_HIGH_NAME, NotificationManager.IMPORTANCE_HIGH);
            channelHigh.enableLights(true);
            channelHigh.setLightColor(Color.RED);
            channelHigh.setShowBadge(true);
            channelHigh.enableVibration(true);
            // Private visibility shows the notification on a secure lock screen but hides its
            // content.
            channelHigh.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            NotificationChannel channelLow = new NotificationChannel(CHANNEL_LOW_ID, CHANNEL_LOW_NAME, NotificationManager.IMPORTANCE_LOW);
            channelLow.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            getManager().createNotificationChannel(channelHigh);
            getManager().createNotificationChannel(channelLow);
        }
    }

    private Notification.Builder createNotificationWithChannel(String title, String message, String channel){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            Intent intent = new Intent(thiscontext, Login.class);
            // NEW_TASK together with CLEAR_TASK starts Login in a new task after clearing any
            // activities already in it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // A fresh action string makes this intent differ from earlier ones under Intent
            // matching. Together with FLAG_CANCEL_CURRENT, each notification therefore gets its
            // own new PendingIntent instead of reusing an old one.
            intent.setAction(Long.toString(System.currentTimeMillis()));
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            return new Notification.Builder(getApplicationContext(), channel)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setContentIntent(pendingIntent)
                    .setColor(getColor(R.color.colorPrimary))
                    .setSmallIcon(android.R.drawable.stat_notify_chat)
                    .setAutoCancel(true);

        }

        // Reached only below API 26, and createNotification never calls this method there.
        return null;
    }

    private Notification.Builder createNotificationWithOutChannel(String title, String message){

        Intent intent = new Intent(thiscontext, Login.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setAction(Long.toString(System.currentTimeMillis()));
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Below API 26 there are no channels, so this builder has no channel id and no accent
        // color.
        return new Notification.Builder(getApplicationContext())
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setAutoCancel(true);
    }

    public Notification.Builder createNotification(String title, String message, boolean isHigh){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            return createNotificationWithChannel(title, message, isHigh ? CHANNEL_HIGH_ID : CHANNEL_LOW_ID);
        }else{
            return createNotificationWithOutChannel(title, message);
        }
    }

    public android.app.NotificationManager getManager() {

        // Created on first use and then reused; the constructor's channel setup is the first
        // caller.
        if (manager == null) {
            manager = (android.app.NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }

        return manager;
    }

}
