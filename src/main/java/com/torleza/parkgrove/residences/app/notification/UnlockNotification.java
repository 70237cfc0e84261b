/*
 * Builds the notification shown for an unlock event and registers the channel it is posted on.
 * create registers the "unlock" channel first on API 26 and later. It then takes a builder from
 * notificationBuilder, which applies the shared accent color and small icon, and adds the title, a
 * big-text style and auto-cancel. notificationBuilder is public, so other code can start from the
 * same styling on any channel id.
 */
package com.torleza.parkgrove.residences.app.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.torleza.parkgrove.residences.app.R;

import java.util.Objects;

public final class UnlockNotification {

    public static final String CHANNEL_ID = "unlock";

    private UnlockNotification() { }

    public static Notification create(Context context) {
        // From API 26 on, a notification posted to a channel that does not exist is not shown, so
        // the channel must be registered before building. Registering an id that already exists
        // does not create a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(context);
        }

        NotificationCompat.Builder builder = notificationBuilder(context, CHANNEL_ID);
        builder.setContentTitle(context.getString(R.string.unlock_notification_title));

        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText(context.getString(R.string.unlock_notification_title));

        builder.setStyle(bigText);
        builder.setAutoCancel(true);
        // Priority only matters below API 26; from 26 on, the channel's IMPORTANCE_LOW decides
        // instead.
        builder.setPriority(Notification.PRIORITY_LOW);

        return builder.build();
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static void createNotificationChannel(Context context) {

        NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.notification_channel_name_informative),
                NotificationManager.IMPORTANCE_LOW);

        // requireNonNull makes a missing service fail here with a NullPointerException.
        NotificationManager notificationManager =
                Objects.requireNonNull(context.getSystemService(NotificationManager.class));
        notificationManager.createNotificationChannel(channel);
    }

    public static NotificationCompat.Builder notificationBuilder(Context context, String channelId) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        builder.setSmallIcon(R.drawable.assa_seoslogo_white);
        return builder;
    }
}
