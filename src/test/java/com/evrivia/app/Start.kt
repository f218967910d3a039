// The app's start. Its host is Android, played by Robolectric: Android creates MainApplication from
// the manifest and launches MainActivity from its LAUNCHER intent; then, as the JS side would, this
// reaches the native modules by name through the app's running React context.
// Run: mvn -B -q test -Dtest=Start
package com.evrivia.app

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class Start {
  @Test
  fun start() {
    val activity = launch().get()
    println("${app.javaClass.simpleName} started ${activity.javaClass.simpleName}")
    for (name in listOf("BestiCallService", "BestiCallIntent")) {
      val module = checkNotNull(reactContext().getNativeModule(name)) { "$name not found" }
      println("$name: ${module.javaClass.name}")
    }
  }
}
