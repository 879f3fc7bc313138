package com.peldario.baxajoystick.mode.compat;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;

/**
 * Reports input devices being added, changed and removed to a listener.
 */
public interface InputManagerCompat {

    /**
     * Hands the listener on to the system; its callbacks run on the handler's thread, or the
     * caller's looper when the handler is null.
     */
    void registerInputDeviceListener(InputDeviceListener listener, Handler handler);

    /** Sees every motion event; nothing to do while the system reports devices itself. */
    void onGenericMotionEvent(MotionEvent event);

    /** Stops device reports until onResume. */
    void onPause();

    /**
     * Registers with the system again after onPause.
     */
    void onResume();

    interface InputDeviceListener {
        void onInputDeviceAdded(int deviceId);

        void onInputDeviceChanged(int deviceId);

        void onInputDeviceRemoved(int deviceId);
    }

    class Factory {
        /**
         * Always gives the API 16 implementation, whatever the platform level.
         */
        public static InputManagerCompat getInputManager(Context context) {
            return new InputManagerV16(context);
        }
    }
}
