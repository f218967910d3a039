package com.evrivia.app

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.RemoteMessage
import expo.modules.notifications.service.ExpoFirebaseMessagingService

/**
 * FCM: notificacion de respaldo de una llamada entrante.
 *
 * Solo atiende los pushes de tipo llamada (`data.type == "call"`) con `callId`, y solo con la app
 * fuera del primer plano. Dibuja la notificacion en el canal [CHANNEL_CALLS] con pantalla completa
 * y las acciones Contestar/Rechazar, que abren [MainActivity] con los extras de la llamada.
 * Cualquier otro push sigue el camino por defecto de [ExpoFirebaseMessagingService].
 */
class BestiCallMessagingService : ExpoFirebaseMessagingService() {

  /**
   * A push with no `type` or any other type never reaches the call path.
   */
  override fun onMessageReceived(remoteMessage: RemoteMessage) {
    val data = remoteMessage.data

    // Solo el FCM de LLAMADA lo pinta este respaldo; cualquier otro sigue el comportamiento por
    // defecto de expo-notifications.
    if (data["type"] != "call") {
      super.onMessageReceived(remoteMessage)
      return
    }

    // A missing or blank callId uses the default handling, because the request codes and the
    // extras MainActivity checks all depend on it.
    val callId = data["callId"]
    if (callId.isNullOrBlank()) {
      // Sin callId se trata como una notificacion normal.
      super.onMessageReceived(remoteMessage)
      return
    }

    // App en primer plano: no se muestra la notificacion de respaldo.
    if (MainActivity.appEnFrente) {
      // Returning without calling super means nothing at all is shown for a call push while the
      // app is in front.
      return
    }

    // Defaults keep every extra non-null. CallIntentModule applies the same fallbacks ("",
    // "Besti", "voice").
    val conversationId = data["conversationId"] ?: ""
    // "title" takes precedence over "callerName". If both are missing, the name is "Besti".
    val callerName = data["title"] ?: data["callerName"] ?: "Besti"
    val callType = data["callType"] ?: "voice"

    mostrarLlamada(callId, conversationId, callerName, callType)
  }

  private fun crearCanal() {
    // Channels exist only from API 26. Below that, the builder's PRIORITY_MAX decides how the
    // notification is shown.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
    val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // Si el canal ya existe no se recrea.
    if (manager.getNotificationChannel(CHANNEL_CALLS) != null) return

    // A channel's sound and vibration can't be changed once it exists. Edits here only reach
    // devices that don't have "besti_calls" yet.
    val channel = NotificationChannel(CHANNEL_CALLS, "Llamadas", NotificationManager.IMPORTANCE_HIGH).apply {
      description = "Llamadas y videollamadas entrantes"
      setShowBadge(false)
      lockscreenVisibility = Notification.VISIBILITY_PUBLIC
      enableVibration(true)
      // Times in ms: no delay, 1000 on, 800 off, 1000 on, 800 off.
      vibrationPattern = longArrayOf(0, 1000, 800, 1000, 800)
      setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE), AudioAttributes.Builder()
        .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
        .build())
    }
    manager.createNotificationChannel(channel)
  }

  private fun intentApp(
    callId: String,
    conversationId: String,
    callerName: String,
    callType: String,
    accion: String?,
  ): PendingIntent {
    val intent = Intent(this, MainActivity::class.java).apply {
      flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
      putExtra(EXTRA_CALL_ID, callId)
      putExtra(EXTRA_CONVERSATION_ID, conversationId)
      putExtra(EXTRA_CALLER_NAME, callerName)
      putExtra(EXTRA_CALL_TYPE, callType)
      if (accion != null) putExtra(EXTRA_ACTION, accion)
      // Los extras no distinguen un PendingIntent de otro: la accion propia evita que el
      // toque principal y los botones del mismo callId se reutilicen entre si.
      action = "besti.call.${accion ?: "open"}.$callId"
    }
    val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    // The request code is callId.hashCode() plus the hashCode of "accept" or "reject", or plus 0
    // for the plain open. With FLAG_UPDATE_CURRENT, a matching PendingIntent gets its extras
    // refreshed.
    return PendingIntent.getActivity(this, callId.hashCode() + (accion?.hashCode() ?: 0), intent, flags)
  }

  private fun mostrarLlamada(callId: String, conversationId: String, callerName: String, callType: String) {
    crearCanal()

    // A single PendingIntent serves as both content and full-screen intent. It has no
    // EXTRA_ACTION, so it opens the incoming-call screen.
    val fullScreen = intentApp(callId, conversationId, callerName, callType, null)
    val contestar = intentApp(callId, conversationId, callerName, callType, "accept")
    val rechazar = intentApp(callId, conversationId, callerName, callType, "reject")

    val textoCuerpo = if (callType == "video") "Videollamada entrante" else "Llamada entrante"

    val notification = NotificationCompat.Builder(this, CHANNEL_CALLS)
      .setSmallIcon(android.R.drawable.sym_call_incoming)
      .setContentTitle(callerName)
      .setContentText(textoCuerpo)
      .setPriority(NotificationCompat.PRIORITY_MAX)
      .setCategory(NotificationCompat.CATEGORY_CALL)
      .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
      .setAutoCancel(true)
      .setOngoing(true)
      .setContentIntent(fullScreen)
      .setFullScreenIntent(fullScreen, true)
      .addAction(android.R.drawable.ic_menu_close_clear_cancel, "Rechazar", rechazar)
      .addAction(android.R.drawable.sym_action_call, "Contestar", contestar)
      .build()

    val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // With a fixed NOTIF_ID, a newer call replaces the previous call notification. dismiss() can
    // also cancel it without knowing the callId.
    manager.notify(NOTIF_ID, notification)
  }

  companion object {
    /** Canal de las notificaciones de llamada entrante. */
    const val CHANNEL_CALLS = "besti_calls"
    const val NOTIF_ID = 424242

    /** Extras con los que MainActivity distingue una llamada entrante de un intent normal. */
    const val EXTRA_CALL_ID = "besti_call_id"
    const val EXTRA_CONVERSATION_ID = "besti_conversation_id"
    const val EXTRA_CALLER_NAME = "besti_caller_name"
    const val EXTRA_CALL_TYPE = "besti_call_type"
    const val EXTRA_ACTION = "besti_call_action"

    /** Retira la notificacion de llamada, si sigue ahi. */
    fun dismiss(context: Context) {
      val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
      manager.cancel(NOTIF_ID)
    }
  }
}
