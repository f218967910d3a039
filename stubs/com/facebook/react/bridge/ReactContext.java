// Stand-in for React Native's ReactContext (React Native can't run here). The JS side's part, for
// the start and the tests: it reaches a native module by name and listens to the device events.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

public class ReactContext extends ContextWrapper {
  private final Map<String, NativeModule> nativeModules = new HashMap<>();
  private final List<BiConsumer<String, Object>> eventListeners = new CopyOnWriteArrayList<>();
  private boolean active;

  public ReactContext(Context base) {
    super(base);
  }

  /** Takes the instance's native modules and makes it active. */
  public void initialize(List<NativeModule> modules) {
    for (NativeModule module : modules) nativeModules.put(module.getName(), module);
    active = true;
  }

  public boolean hasActiveReactInstance() {
    return active;
  }

  /** The JS side: a native module by the name its getName() returns. */
  public NativeModule getNativeModule(String name) {
    return nativeModules.get(name);
  }

  /** The JS side: a listener for what RCTDeviceEventEmitter emits. */
  public void addDeviceEventListener(BiConsumer<String, Object> listener) {
    eventListeners.add(listener);
  }

  public <T extends JavaScriptModule> T getJSModule(Class<T> jsModule) {
    RCTDeviceEventEmitter emitter = (eventName, data) -> {
      for (BiConsumer<String, Object> listener : eventListeners) listener.accept(eventName, data);
    };
    return jsModule.cast(emitter);
  }
}
