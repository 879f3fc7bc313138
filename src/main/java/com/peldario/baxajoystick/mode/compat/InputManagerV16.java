/*
 * Registering builds one system listener that passes each device id unchanged to the caller's
 * listener, and registers it at once through onResume. After that, onPause and onResume unregister
 * and re-register that same listener with the saved handler. Until registerInputDeviceListener has
 * been called, both do nothing, because there is no listener yet.
 */
package com.peldario.baxajoystick.mode.compat;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Handler;
import android.view.MotionEvent;

/**
 * Hands device added, changed and removed reports from the system's InputManager (API 16) on to
 * the listener. Pausing unregisters from the system and resuming registers again.
 */
public class InputManagerV16 implements InputManagerCompat {

    private final InputManager mInputManager;
    private InputManager.InputDeviceListener mSystemListener;
    private Handler mHandler;

    public InputManagerV16(Context context) {
        mInputManager = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
    }

    @Override
    public void registerInputDeviceListener(final InputDeviceListener listener, Handler handler) {
        // The handler is kept because each later onResume registers with it again, so callbacks
        // stay on the same thread after a pause.
        mHandler = handler;
        mSystemListener = new InputManager.InputDeviceListener() {
            @Override
            public void onInputDeviceAdded(int deviceId) {
                listener.onInputDeviceAdded(deviceId);
            }

            @Override
            public void onInputDeviceChanged(int deviceId) {
                listener.onInputDeviceChanged(deviceId);
            }

            @Override
            public void onInputDeviceRemoved(int deviceId) {
                listener.onInputDeviceRemoved(deviceId);
            }
        };
        onResume();
    }

    @Override
    public void onGenericMotionEvent(MotionEvent event) {
    }

    @Override
    public void onPause() {
        // The null check makes a pause that comes before any registration a no-op instead of
        // passing null to the system.
        if (mSystemListener != null) {
            mInputManager.unregisterInputDeviceListener(mSystemListener);
        }
    }

    @Override
    public void onResume() {
        if (mSystemListener != null) {
            mInputManager.registerInputDeviceListener(mSystemListener, mHandler);
        }
    }
}
