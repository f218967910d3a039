/*
 * Keeps an ongoing call in the foreground. Each start command ensures a low-importance
 * notification channel exists, builds an ongoing call notification that reopens MainActivity when
 * tapped, and promotes the service with that notification. On Android 11 and later, the service
 * declares the microphone type, plus the camera type only when camera permission is granted. The
 * service cannot be bound and is not recreated after the system kills it.
 */
package com.evrivia.app;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

public class CallForegroundService extends Service {
    private static final String CHANNEL_ID = "besti_call";
    private static final int NOTIF_ID = 4242;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on every start, but createChannel returns early once the channel exists, so
        // repeated starts only rebuild the notification.
        createChannel();

        Intent launch = new Intent(this, MainActivity.class);
        // With CLEAR_TOP and SINGLE_TOP together, an existing MainActivity is brought forward
        // rather than a new instance being stacked on it.
        launch.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_IMMUTABLE is mandatory when targeting Android 12 or later. UPDATE_CURRENT reuses
        // the existing pending intent for request code 0.
        PendingIntent pending = PendingIntent.getActivity(
            this,
            0,
            launch,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        Notification notif = new NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("Besti")
            .setContentText("Llamada en curso")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setOngoing(true)
            .setContentIntent(pending)
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build();

        // The microphone and camera types must also be declared for this service in the manifest,
        // or startForeground throws. Both types came in Android 11; from Android 14 the camera type
        // also throws unless the camera permission is granted, as on a voice call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // For example, with the permission granted the type is MICROPHONE | CAMERA, and with
            // it denied the type is MICROPHONE alone.
            boolean camera = checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
            startForeground(
                NOTIF_ID,
                notif,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
                    | (camera ? ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA : 0)
            );
        } else {
            // Before Android 11, startForeground takes no service type.
            startForeground(NOTIF_ID, notif);
        }

        // If the system kills the process, the service is not restarted, so it comes back only
        // through another explicit start.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void createChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager nm = getSystemService(NotificationManager.class);
        if (nm == null) return;
        // Settings of an existing channel cannot be changed by creating it again, so skipping
        // keeps whatever the user set.
        if (nm.getNotificationChannel(CHANNEL_ID) != null) return;
        NotificationChannel channel = new NotificationChannel(
            CHANNEL_ID,
            "Llamadas",
            NotificationManager.IMPORTANCE_LOW
        );
        channel.setDescription("Llamada de Besti en curso");
        nm.createNotificationChannel(channel);
    }
}
