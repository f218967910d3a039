// What the tests share: the host's part (pushes, the launched app) and the JS side's part.
package com.evrivia.app

import android.app.Notification
import android.app.NotificationManager
import android.os.Build
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.ReactContext
import com.google.firebase.messaging.RemoteMessage
import java.util.UUID
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers

val app get() = RuntimeEnvironment.getApplication()

/** FCM hands the app a push with this data. */
fun push(vararg data: Pair<String, String>) {
  val message = RemoteMessage.Builder("app").setMessageId(UUID.randomUUID().toString()).setData(mapOf(*data)).build()
  Robolectric.buildService(BestiCallMessagingService::class.java).create().get().onMessageReceived(message)
}

private fun notificationManager() = shadowOf(app.getSystemService(NotificationManager::class.java))

fun notifications(): List<Notification> = notificationManager().allNotifications

fun callNotification(): Notification? = notificationManager().getNotification(BestiCallMessagingService.NOTIF_ID)

/** Android launches MainActivity with [intent], or from its LAUNCHER intent. */
fun launch(intent: android.content.Intent? = null): ActivityController<MainActivity> =
  Robolectric.buildActivity(MainActivity::class.java, intent ?: checkNotNull(app.packageManager.getLaunchIntentForPackage(app.packageName))).setup()

fun reactContext(): ReactContext = checkNotNull((app as ReactApplication).reactHost.currentReactContext)

/** The JS side: what RCTDeviceEventEmitter brings it, from now on. */
fun jsEvents(): List<Pair<String, Any?>> =
  mutableListOf<Pair<String, Any?>>().also { events -> reactContext().addDeviceEventListener { name, data -> events.add(name to data) } }

fun atSdk(sdk: Int, block: () -> Unit) {
  val real = Build.VERSION.SDK_INT
  ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
  try {
    block()
  } finally {
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", real)
  }
}
