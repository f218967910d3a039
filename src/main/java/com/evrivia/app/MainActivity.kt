package com.evrivia.app

import android.app.KeyguardManager
import android.app.PictureInPictureParams
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.Rational
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactApplication
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import com.facebook.react.modules.core.DeviceEventManagerModule
import expo.modules.ReactActivityDelegateWrapper
import expo.modules.splashscreen.SplashScreenManager
import java.lang.ref.WeakReference

class MainActivity : ReactActivity() {
  /**
   * Mantiene [appEnFrente] en true mientras la app esta en primer plano; fuera de el la llamada
   * entrante la muestra [BestiCallMessagingService].
   */
  override fun onResume() {
    super.onResume()
    // The FCM service reads this from its own thread, which is why the field is @Volatile.
    appEnFrente = true
  }

  override fun onPause() {
    super.onPause()
    // onPause also fires on entering PiP, so during PiP a call push shows the notification.
    appEnFrente = false
  }

  /**
   * Aplica los parametros PiP a la ventana — de forma IDEMPOTENTE: se llama desde onCreate y al cambiar
   * `callActive`. Usa `setAutoEnterEnabled` solo en API 31+ (el resto entra manualmente en [onUserLeaveHint]).
   */
  private fun applyPipParams() {
    // Below API 31 nothing is set here. onUserLeaveHint enters PiP by hand instead.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      try {
        setPictureInPictureParams(
          PictureInPictureParams.Builder()
            .setAspectRatio(Rational(9, 16))
            .setAutoEnterEnabled(callActive)
            .build()
        )
      } catch (e: Exception) {
        // Sin soporte o ventana sin capacidad PiP: no hay nada que hacer desde aqui.
      }
    }
  }

  /**
   * Al abandonar la app con una llamada activa entra en PiP a mano. Solo hace falta por debajo de
   * API 31: desde Android 12 lo hace `setAutoEnterEnabled`.
   */
  @Suppress("OVERRIDE_DEPRECATION")
  override fun onUserLeaveHint() {
    super.onUserLeaveHint()
    // O..R covers API 26–30. From 31 on, auto-enter does this, so PiP isn't requested twice.
    if (callActive && Build.VERSION.SDK_INT in Build.VERSION_CODES.O..Build.VERSION_CODES.R) {
      try {
        enterPictureInPictureMode(
          PictureInPictureParams.Builder().setAspectRatio(Rational(9, 16)).build()
        )
      } catch (e: Exception) {
        // Sin soporte o ventana sin capacidad PiP: no hay nada que hacer desde aqui.
      }
    }
  }

  /**
   * Avisa al JS (`RCTDeviceEventEmitter`, evento "besti_pip_changed") cuando la ventana entra/sale de
   * PiP.
   */
  @Suppress("OVERRIDE_DEPRECATION")
  override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
    super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
    try {
      // With no current React context, the event is dropped, not queued.
      val reactContext = reactHost?.currentReactContext ?: return
      reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
        ?.emit("besti_pip_changed", isInPictureInPictureMode)
    } catch (e: Exception) {
      // Sin instancia de React activa: no hay a quien avisar.
    }
  }

  override fun getMainComponentName(): String = "main"

  override fun onCreate(savedInstanceState: Bundle?) {
    SplashScreenManager.registerOnActivity(this)
    // Passing null discards the saved state, so a recreated activity always starts fresh.
    super.onCreate(null)
    // Held weakly so the static callActive setter can reach the live activity without keeping a
    // destroyed one alive.
    actual = WeakReference(this)
    applyPipParams()
    aplicarSobreBloqueo(intent)
    // Arranque en frio: la llamada entrante llega por el intent inicial.
    CallIntentModule.registrarIntent(intent, null)
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    // getIntent() returns the call intent from here on, not the original launch intent.
    setIntent(intent)
    aplicarSobreBloqueo(intent)
    // App ya abierta: la llamada entrante llega por un intent nuevo y se entrega al contexto
    // de React actual, si lo hay.
    try {
      val appContext = application as? ReactApplication
      val reactContext = appContext?.reactHost?.currentReactContext
      // Any failure is swallowed, so the activity still opens normally.
      CallIntentModule.registrarIntent(intent, reactContext)
    } catch (e: Throwable) {
      // Si falla la entrega, la app se abre con normalidad.
    }
  }

  /**
   * Para que la pantalla de llamada entrante aparezca ENCIMA del bloqueo y encienda la pantalla.
   * Solo se activa para el intent de una llamada entrante: el resto de la app sigue exigiendo
   * desbloqueo.
   */
  @Suppress("DEPRECATION")
  private fun aplicarSobreBloqueo(intent: Intent?) {
    val esLlamada = intent?.hasExtra(BestiCallMessagingService.EXTRA_CALL_ID) == true
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
      // Non-call intents pass false here, which undoes the lock-screen bypass of an earlier call.
      setShowWhenLocked(esLlamada)
      setTurnScreenOn(esLlamada)
    }
    if (esLlamada && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
      val km = getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
      // The activity already shows over the lock screen. This also asks for the keyguard to be
      // dismissed.
      km?.requestDismissKeyguard(this, null)
    }
    // FLAG_TURN_SCREEN_ON: enciende la pantalla al llegar la llamada. FLAG_SHOW_WHEN_LOCKED: la
    // muestra sobre el bloqueo antes de API 27. Otro intent las retira, como arriba.
    val flags = android.view.WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
      android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
    if (esLlamada) {
      window.addFlags(flags)
    } else {
      window.clearFlags(flags)
    }
  }

  /**
   * Returns the instance of the [ReactActivityDelegate]. We use [DefaultReactActivityDelegate]
   * which allows you to enable New Architecture with a single boolean flags [fabricEnabled]
   */
  override fun createReactActivityDelegate(): ReactActivityDelegate =
      ReactActivityDelegateWrapper(
          this,
          true,
          object : DefaultReactActivityDelegate(
              this,
              mainComponentName,
              DefaultNewArchitectureEntryPoint.fabricEnabled,
          ) {})

  /**
  * Align the back button behavior with Android S
  * where moving root activities to background instead of finishing activities.
  */
  override fun invokeDefaultOnBackPressed() {
      // On API 30 and below, back moves the task to the background. The activity only finishes if
      // that fails.
      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
          if (!moveTaskToBack(false)) {
              super.invokeDefaultOnBackPressed()
          }
          return
      }
      super.invokeDefaultOnBackPressed()
  }

  companion object {
      /** True mientras la app esta en primer plano. */
      @Volatile @JvmStatic var appEnFrente: Boolean = false

      private var actual: WeakReference<MainActivity>? = null

      /**
       * Indica si hay una llamada activa; sin ella no se entra a PiP al salir. Al cambiar aplica los
       * parametros PiP en la Activity viva, sin esperar a que se recree.
       */
      @JvmStatic var callActive: Boolean = false
        set(value) {
          field = value
          val activity = actual?.get()
          // The setter may run off the UI thread. With no live activity the value is only stored,
          // and onCreate applies it later.
          activity?.runOnUiThread { activity.applyPipParams() }
        }
  }
}
