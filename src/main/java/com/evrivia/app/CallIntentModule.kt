package com.evrivia.app

import android.content.Intent
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

/**
 * Entrega a JS los datos de una llamada entrante traidos por el intent (ver
 * [BestiCallMessagingService]).
 *
 * Dos caminos:
 *  - Sin instancia de React activa: los datos se guardan como "llamada pendiente" hasta que
 *    JS los pida con [getInitialCall].
 *  - Con instancia de React activa: se emite en vivo el evento "besti_incoming_call".
 */
class CallIntentModule(private val reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  override fun getName() = "BestiCallIntent"

  @ReactMethod
  fun getInitialCall(promise: Promise) {
    // Delivered once. The pending call is cleared, so a second call here resolves null.
    promise.resolve(pendiente)
    pendiente = null
  }

  @ReactMethod
  fun dismissCallNotification() {
    BestiCallMessagingService.dismiss(reactContext)
  }

  // Exigidos por NativeEventEmitter aunque no hagan nada.
  @ReactMethod
  fun addListener(eventName: String) {}

  @ReactMethod
  fun removeListeners(count: Int) {}

  companion object {
    /**
     * This is static, so it lives for the whole process and across React reloads. A newer intent
     * overwrites a call that was never delivered.
     */
    private var pendiente: WritableMap? = null

    /**
     * Si el intent es de una llamada entrante, retira la notificacion y entrega los datos
     * (en vivo o como pendiente).
     */
    fun registrarIntent(intent: Intent?, contexto: ReactContext?) {
      if (intent == null) return
      // Intents without EXTRA_CALL_ID return here and leave any pending call untouched.
      val callId = intent.getStringExtra(BestiCallMessagingService.EXTRA_CALL_ID) ?: return

      val datos = Arguments.createMap().apply {
        putString("callId", callId)
        putString("conversationId", intent.getStringExtra(BestiCallMessagingService.EXTRA_CONVERSATION_ID) ?: "")
        putString("callerName", intent.getStringExtra(BestiCallMessagingService.EXTRA_CALLER_NAME) ?: "Besti")
        putString("callType", intent.getStringExtra(BestiCallMessagingService.EXTRA_CALL_TYPE) ?: "voice")
        // "accept" | "reject" | null (toque normal: pantalla de llamada entrante).
        putString("action", intent.getStringExtra(BestiCallMessagingService.EXTRA_ACTION))
      }

      // La llamada ya se ha abierto: la notificacion sobra.
      if (intent.getStringExtra(BestiCallMessagingService.EXTRA_CALL_ID) != null && contexto != null) {
        // On a cold start the context is null, so the notification stays until JS calls
        // dismissCallNotification.
        BestiCallMessagingService.dismiss(contexto)
      }

      // With no active instance there would be no listener, so the data waits for getInitialCall.
      if (contexto != null && contexto.hasActiveReactInstance()) {
        contexto.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
          .emit("besti_incoming_call", datos)
      } else {
        pendiente = datos
      }
    }
  }
}
