package org.garsario.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.os.Build;

import org.garsario.R;

import x0.q0_2;
import x0.y1_2;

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
            notificationManager.createNotificationChannel(q0_2.a(channelId, name, 4));
        }
        Notification notification = new y1_2.g_2(service,channelId)
                .r0(R.drawable.disconnect)
                .O("\u63a8\u6d41\u670d\u52a1")
                .F0(System.currentTimeMillis())
                .N(naem)
                .C(true)
                .g0(true)
                .B0(500L)
                .h();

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
