/*
 * Registers native modules with React Native. The BestiCallService module lets JavaScript start
 * and stop CallForegroundService, setting MainActivity's call flag before each action. No view
 * managers are provided.
 */
package com.evrivia.app;

import android.content.Intent;
import android.os.Build;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.ViewManager;

/**
 * Expone un módulo nativo ({@code BestiCallService}) que arranca/detiene el
 * {@link CallForegroundService}.
 */
public class CallServicePackage implements ReactPackage {

    @Override
    public java.util.List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Both modules share the same React application context. JavaScript looks each module up
        // by its getName value, not by its position in this list.
        return java.util.Arrays.<NativeModule>asList(
            new CallServiceModule(reactContext),
            new CallIntentModule(reactContext)
        );
    }

    @Override
    public java.util.List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return java.util.Collections.emptyList();
    }

    public static class CallServiceModule extends ReactContextBaseJavaModule {

        CallServiceModule(ReactApplicationContext reactContext) {
            super(reactContext);
        }

        @Override
        public String getName() {
            // JavaScript reaches this module by this exact name, so renaming it breaks existing
            // callers.
            return "BestiCallService";
        }

        @ReactMethod
        public void start() {
            // The flag is raised before the service is asked to start, and stop clears it before
            // stopping.
            MainActivity.setCallActive(true);
            Intent svc = new Intent(getReactApplicationContext(), CallForegroundService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android 8, a background start must go through startForegroundService. The
                // service must then call startForeground within a few seconds, which
                // onStartCommand does right away.
                getReactApplicationContext().startForegroundService(svc);
            } else {
                getReactApplicationContext().startService(svc);
            }
        }

        @ReactMethod
        public void stop() {
            MainActivity.setCallActive(false);
            Intent svc = new Intent(getReactApplicationContext(), CallForegroundService.class);
            // stopService also removes the foreground notification. If the service is not running,
            // the call returns false without throwing.
            getReactApplicationContext().stopService(svc);
        }
    }
}
