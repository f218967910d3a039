/*
 * Checks MainActivity on a locked phone with the app in background. It covers launches from the
 * launcher or from a call notification, calls and picture-in-picture changes reaching JS as device
 * events, showing over the lock screen, and the back button. Call intents come from a real call
 * push through notificationIntent, so they carry what the messaging service puts in them. jsEvents
 * needs the running React context, so it is called after launch and records only later events.
 * atSdk wraps the steps that depend on the API level.
 */
package com.evrivia.app

import android.app.KeyguardManager
import android.content.Intent
import android.content.res.Configuration
import android.view.WindowManager
import com.facebook.react.bridge.Promise
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
  @Before
  fun lockedPhoneWithTheAppInBackground() {
    // The keyguard is locked so that the lock-screen flags are observable.
    shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
    MainActivity.appEnFrente = false
    // callActive is static, and a test below sets it true, so it is reset here.
    MainActivity.callActive = false
  }

  /** The intent of the call notification's button, or of its plain tap. */
  private fun notificationIntent(button: Int? = null): Intent {
    push("type" to "call", "callId" to "c1", "conversationId" to "conv1", "callerName" to "Ana", "callType" to "video")
    val notification = checkNotNull(callNotification())
    // Button 0 is "Rechazar" and 1 is "Contestar", and null picks the plain tap.
    return shadowOf(button?.let { notification.actions[it].actionIntent } ?: notification.contentIntent).savedIntent
  }

  @Test
  fun launcherStartsTheAppAndJsReachesBothModules() {
    assertTrue(app is MainApplication)
    launch()
    assertTrue(MainActivity.appEnFrente)
    assertEquals(CallServicePackage.CallServiceModule::class.java, reactContext().getNativeModule("BestiCallService")?.javaClass)
    assertEquals(CallIntentModule::class.java, reactContext().getNativeModule("BestiCallIntent")?.javaClass)
  }

  @Test
  fun openingTheCallWhileRunningSendsItToJsAndCancelsTheNotification() {
    // The "Contestar" button's intent carries action "accept".
    val answer = notificationIntent(button = 1)
    val controller = launch()
    val events = jsEvents()

    // Delivering the intent to the running activity emits one call event to JS and cancels the
    // call notification.
    controller.newIntent(answer)

    val call = mapOf("callId" to "c1", "conversationId" to "conv1", "callerName" to "Ana", "callType" to "video", "action" to "accept")
    assertEquals(listOf("besti_incoming_call" to call), events)
    assertNull(callNotification())
  }

  @Test
  fun coldStartKeepsTheCallForGetInitialCallOnce() {
    val controller = launch(notificationIntent())
    // A later non-call intent does not drop the call kept from the cold start.
    controller.newIntent(Intent(app, MainActivity::class.java))

    val module = reactContext().getNativeModule("BestiCallIntent") as CallIntentModule
    val answers = mutableListOf<Any?>()
    // The first request gets the call map, with no action since it came from the plain tap, and
    // the second gets null, so the call is handed over once.
    repeat(2) { module.getInitialCall(Promise { answers.add(it) }) }
    assertEquals("c1", (answers[0] as Map<*, *>)["callId"])
    assertNull((answers[0] as Map<*, *>)["action"])
    assertNull(answers[1])
    // A cold start leaves the notification posted.
    assertNotNull(callNotification())
  }

  @Test
  fun pictureInPictureChangesReachJs() {
    val activity = launch().get()
    val events = jsEvents()

    activity.onPictureInPictureModeChanged(true, Configuration())
    activity.onPictureInPictureModeChanged(false, Configuration())

    assertEquals(listOf("besti_pip_changed" to true, "besti_pip_changed" to false), events)
  }

  @Test
  fun leavingDuringACallEntersPictureInPictureByHandOnlyOnApi26To30() {
    val controller = launch()
    val activity = controller.get()
    MainActivity.callActive = true
    // At the default SDK, leaving during a call does not enter picture-in-picture by hand.
    controller.userLeaving()
    assertFalse(activity.isInPictureInPictureMode)

    atSdk(30) {
      MainActivity.callActive = false
      // At API 30, leaving without an active call does nothing.
      controller.userLeaving()
      assertFalse(activity.isInPictureInPictureMode)
      MainActivity.callActive = true
      controller.userLeaving()
    }
    // The mode entered at API 30 is still set after the SDK is restored.
    assertTrue(activity.isInPictureInPictureMode)
  }

  @Test
  fun onlyACallIntentShowsOverTheLockScreen() {
    val controller = launch(notificationIntent())
    val activity = shadowOf(controller.get())
    assertTrue(activity.showWhenLocked && activity.turnScreenOn)
    assertTrue(controller.get().window.attributes.flags and WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON != 0)

    controller.newIntent(Intent(app, MainActivity::class.java))
    // A non-call intent clears both lock-screen settings.
    assertFalse(activity.showWhenLocked || activity.turnScreenOn)

    val old = launch()
    // setShowWhenLocked exists only from API 27, so at 26 the activity sets the window flag
    // instead.
    atSdk(26) { old.newIntent(notificationIntent()) }
    assertTrue(old.get().window.attributes.flags and WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED != 0)
  }

  @Test
  fun backMovesTheTaskToBackOnApi30AndBelow() {
    val old = launch().get()
    // At API 30 back moves the task to the back rather than finishing the activity.
    atSdk(30) { old.onBackPressed() }
    assertTrue(shadowOf(old).isTaskMovedToBack)
    assertFalse(old.isFinishing)

    val current = launch().get()
    current.onBackPressed()
    // On the current API, back does not move the task.
    assertFalse(shadowOf(current).isTaskMovedToBack)
  }
}
