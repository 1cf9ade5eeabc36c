package org.garsario.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.os.Build;

import org.garsario.R;

import android.app.NotificationChannel;
import androidx.core.app.NotificationCompat;

public class NotificationHelper {
    private final String CHANNEL_ID = "CHANNEL_ID_NOTIFICATION";
    private final int NOTIFICATION_ID = 1;

    @SuppressLint("ForegroundServiceType")
    public static void setForegroundService(NotificationManager notificationManager, Service service, String naem, String name, String channelId,int notificationId,boolean createNotify)
    {

        // Notification channels exist only from API 26, and there a notification needs its channel
        // to exist first.
        if (Build.VERSION.SDK_INT >= 26)
        {
            notificationManager.createNotificationChannel(new NotificationChannel(channelId, name, 4));
        }
        Notification notification = new NotificationCompat.Builder(service,channelId)
                .setSmallIcon(R.drawable.disconnect)
                .setContentTitle("\u63a8\u6d41\u670d\u52a1")
                .setWhen(System.currentTimeMillis())
                .setContentText(naem)
                .setAutoCancel(true)
                .setOngoing(true)
                .setTimeoutAfter(500L)
                .build();

        // True only posts or updates the notification. False puts the service in the foreground
        // with it.
        if(createNotify){
            notificationManager.notify(notificationId,notification);
        }
        else{
            service.startForeground(notificationId, notification);
        }
    }
}
