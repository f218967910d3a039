// Stand-in for expo-notifications' ExpoFirebaseMessagingService (Expo can't run here): its
// default handling shows a push as a plain notification, title and body from its data.
package expo.modules.notifications.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

open class ExpoFirebaseMessagingService : FirebaseMessagingService() {
  /**
   * This stub only posts a notification, while expo-notifications' service also passes the message
   * to the app's JS notification listeners.
   */
  override fun onMessageReceived(remoteMessage: RemoteMessage) {
    val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      manager.createNotificationChannel(
        NotificationChannel(CHANNEL_ID, "Notificaciones", NotificationManager.IMPORTANCE_DEFAULT))
    }
    val notification = NotificationCompat.Builder(this, CHANNEL_ID)
      .setSmallIcon(applicationInfo.icon)
      .setContentTitle(remoteMessage.data["title"])
      .setContentText(remoteMessage.data["body"])
      .setAutoCancel(true)
      .build()
    manager.notify(remoteMessage.messageId.hashCode(), notification)
  }

  companion object {
    const val CHANNEL_ID = "expo_notifications"
  }
}
