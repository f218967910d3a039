/*
 * Drives the call native modules as JS would. Each test launches the app, fetches a module by name
 * from the running React context and calls it, then checks the notification or the foreground
 * service through Robolectric shadows. reactContext() only exists once launch() has started the
 * React host.
 */
package com.evrivia.app

import android.Manifest
import android.app.Notification
import android.content.pm.ServiceInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CallServicePackageTest {
  @Test
  fun jsDismissesTheCallNotification() {
    MainActivity.appEnFrente = false
    push("type" to "call", "callId" to "c1")
    launch()

    (reactContext().getNativeModule("BestiCallIntent") as CallIntentModule).dismissCallNotification()

    assertNull(callNotification())
  }

  @Test
  fun jsStartsAndStopsTheOngoingCallService() {
    // The camera permission is what lets the service claim the camera type as well as the
    // microphone.
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    launch()
    val module = reactContext().getNativeModule("BestiCallService") as CallServicePackage.CallServiceModule

    module.start()
    assertTrue(MainActivity.callActive)
    // Robolectric only records startService, so the service is built from that recorded intent and
    // onStartCommand is run by hand.
    val started = shadowOf(app).nextStartedService
    val service = Robolectric.buildService(CallForegroundService::class.java, started).create().startCommand(0, 1).get()
    val notification = shadowOf(service).lastForegroundNotification
    assertEquals("besti_call", notification.channelId)
    assertEquals("Llamada en curso", notification.extras.getString(Notification.EXTRA_TEXT))
    assertEquals(
      ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE or ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA,
      service.foregroundServiceType)

    module.stop()
    // stop clears callActive and stops the same service class.
    assertFalse(MainActivity.callActive)
    assertEquals(CallForegroundService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
  }

  @Test
  fun serviceLeavesOutTheTypesThatWouldMakeStartForegroundThrow() {
    fun startedTypes() =
      Robolectric.buildService(CallForegroundService::class.java).create().startCommand(0, 1).get().foregroundServiceType
    // Without the camera permission, only the microphone type is claimed.
    assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE, startedTypes())
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    // At SDK 29 the service reports type 0, even with the camera granted.
    atSdk(29) { assertEquals(0, startedTypes()) }
  }
}
