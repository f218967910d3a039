// The app's start. Its host is Android, played by Robolectric: Android creates MainApplication from
// the manifest and launches MainActivity from its LAUNCHER intent; then, as the JS side would, this
// reaches the native modules by name through the app's running React context.
// Run: mvn -q test -Dtest=Start
package com.evrivia.app

import com.facebook.react.ReactApplication
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class Start {
  @Test
  fun start() {
    val app = RuntimeEnvironment.getApplication()
    val launch = checkNotNull(app.packageManager.getLaunchIntentForPackage(app.packageName))
    val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
    println("${app.javaClass.simpleName} started ${activity.javaClass.simpleName}")
    val reactContext = checkNotNull((app as ReactApplication).reactHost.currentReactContext)
    for (name in listOf("BestiCallService", "BestiCallIntent")) {
      val module = checkNotNull(reactContext.getNativeModule(name)) { "$name not found" }
      println("$name: ${module.javaClass.name}")
    }
  }
}
