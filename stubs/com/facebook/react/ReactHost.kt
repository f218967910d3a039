// Stand-ins for React Native's ReactApplication, ReactHost, PackageList and
// ReactNativeApplicationEntryPoint (React Native can't run here).
package com.facebook.react

import android.app.Application
import android.content.Context
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext

interface ReactApplication {
  val reactHost: ReactHost
}

/** The app's React instance over [packages]. */
class ReactHost(private val context: Context, private val packages: List<ReactPackage>) {
  /** Null until [start]. */
  var currentReactContext: ReactContext? = null
    private set

  /** Makes the one React context, with the native modules that the packages create, active. */
  fun start() {
    if (currentReactContext != null) return
    val reactContext = ReactApplicationContext(context)
    reactContext.initialize(packages.flatMap { it.createNativeModules(reactContext) })
    currentReactContext = reactContext
  }
}

/** The autolinked packages: none here, as no other React Native library is linked. */
class PackageList(application: Application) {
  val packages: MutableList<ReactPackage> = ArrayList()
}

object ReactNativeApplicationEntryPoint {
  /** Loads React Native's native libraries on a phone; there are none here. */
  @JvmStatic
  fun loadReactNative(context: Context) {}
}
