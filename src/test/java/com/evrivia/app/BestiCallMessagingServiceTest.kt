/*
 * Checks how the messaging service routes a push. With the app in the background, a call push with
 * a non-blank callId becomes the single full-screen call notification. Every other push, and any
 * push that arrives with the app in front, stays off that path. Each push goes through the shared
 * push helper, and the test reads the posted notifications back from Robolectric's notification
 * manager. The PendingIntents are unwrapped with shadowOf to inspect the intent each one would
 * start.
 */
package com.evrivia.app

import android.app.Notification
import com.evrivia.app.BestiCallMessagingService.Companion.EXTRA_ACTION
import com.evrivia.app.BestiCallMessagingService.Companion.EXTRA_CALLER_NAME
import com.evrivia.app.BestiCallMessagingService.Companion.EXTRA_CALL_ID
import com.evrivia.app.BestiCallMessagingService.Companion.EXTRA_CALL_TYPE
import com.evrivia.app.BestiCallMessagingService.Companion.EXTRA_CONVERSATION_ID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BestiCallMessagingServiceTest {
  @Before
  fun appInBackground() {
    // Call pushes take the call path only while this static flag is false, as the second test
    // shows, so every test starts from background.
    MainActivity.appEnFrente = false
  }

  @Test
  fun callPushPostsTheFullScreenCallNotification() {
    push("type" to "call", "callId" to "c1", "conversationId" to "conv1", "callerName" to "Ana", "callType" to "video")

    val notification = checkNotNull(callNotification())
    // The call notification's channel is "besti_calls", not the "besti_call" channel of the
    // ongoing-call service.
    assertEquals("besti_calls", notification.channelId)
    assertEquals("Ana", notification.extras.getString(Notification.EXTRA_TITLE))
    assertEquals("Videollamada entrante", notification.extras.getString(Notification.EXTRA_TEXT))
    assertEquals(listOf("Rechazar", "Contestar"), notification.actions.map { it.title.toString() })
    // The plain tap and the full-screen launch share one PendingIntent, so both open MainActivity
    // with the same extras.
    assertEquals(notification.contentIntent, notification.fullScreenIntent)
    val open = shadowOf(notification.fullScreenIntent).savedIntent
    assertEquals(MainActivity::class.java.name, open.component?.className)
    assertEquals(
      listOf("c1", "conv1", "Ana", "video"),
      listOf(EXTRA_CALL_ID, EXTRA_CONVERSATION_ID, EXTRA_CALLER_NAME, EXTRA_CALL_TYPE).map { open.getStringExtra(it) })
  }

  @Test
  fun onlyCallPushesWithACallIdTakeTheCallPathAndNoneShowsInFront() {
    push("type" to "message", "callId" to "c1", "title" to "Hola", "body" to "Que tal")
    // A callId of " " counts as missing, so this push is shown as a plain notification titled from
    // its data.
    push("type" to "call", "callId" to " ", "title" to "Sin id")
    assertNull(callNotification())
    assertEquals(setOf("Hola", "Sin id"), notifications().map { it.extras.getString(Notification.EXTRA_TITLE) }.toSet())

    MainActivity.appEnFrente = true
    push("type" to "call", "callId" to "c2")
    push("type" to "message", "title" to "Otra")
    assertNull(callNotification())
    // The two in-front pushes add only one notification between them, for 3 in all, and neither is
    // the call notification.
    assertEquals(3, notifications().size)
  }

  @Test
  fun titleThenCallerNameThenDefaultNamesTheCaller() {
    // When both are present, title wins over callerName.
    push("type" to "call", "callId" to "c1", "title" to "Titulo", "callerName" to "Ana")
    assertEquals("Titulo", callNotification()?.extras?.getString(Notification.EXTRA_TITLE))

    // With no names the title falls back to "Besti", the text to "Llamada entrante",
    // conversationId to "" and callType to "voice".
    push("type" to "call", "callId" to "c2")
    val notification = checkNotNull(callNotification())
    assertEquals("Besti", notification.extras.getString(Notification.EXTRA_TITLE))
    assertEquals("Llamada entrante", notification.extras.getString(Notification.EXTRA_TEXT))
    val open = shadowOf(notification.contentIntent).savedIntent
    assertEquals(listOf("", "voice"), listOf(EXTRA_CONVERSATION_ID, EXTRA_CALL_TYPE).map { open.getStringExtra(it) })
  }

  @Test
  fun tapRejectAndAnswerAreThreeDistinctIntents() {
    push("type" to "call", "callId" to "c1")

    val notification = checkNotNull(callNotification())
    val pending = listOf(notification.contentIntent) + notification.actions.map { it.actionIntent }
    // Android treats PendingIntents with equal request codes and filter-equal intents as one,
    // ignoring extras, so the tap and both buttons need their own codes and actions.
    assertEquals(3, pending.map { shadowOf(it).requestCode }.toSet().size)
    val intents = pending.map { shadowOf(it).savedIntent }
    // The plain tap carries no EXTRA_ACTION; the buttons carry "reject" and "accept", in that
    // order.
    assertEquals(listOf(null, "reject", "accept"), intents.map { it.getStringExtra(EXTRA_ACTION) })
    assertEquals(3, intents.map { it.action }.toSet().size)
  }
}
