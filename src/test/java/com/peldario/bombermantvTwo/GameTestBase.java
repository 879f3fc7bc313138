/*
 * Before each test, standard output is copied into a buffer, the BXJoyStickManage singleton is
 * cleared and MainActivity is taken through its full start. Tests then register fake controllers
 * with addDevice and push key and stick events through the activity's dispatch methods. They read
 * what reached Unity back from the buffer with printed and unity, which depend on the UnityPlayer
 * stub printing each message as one line.
 */
package com.peldario.bombermantvTwo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.input.InputManager;
import android.hardware.input.InputManagerGlobal;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.peldario.baxajoystick.mode.joystick.BXJoyStickManage;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/** Starts MainActivity as Android does and records the lines that reach standard output. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    /**
     * The order matters because stick fills values in this order: values[0] is X, values[2] is Z
     * and values[4] is hat X.
     */
    static final int[] AXES = {MotionEvent.AXIS_X, MotionEvent.AXIS_Y, MotionEvent.AXIS_Z,
            MotionEvent.AXIS_RZ, MotionEvent.AXIS_HAT_X, MotionEvent.AXIS_HAT_Y};

    /**
     * Output keeps building up across a test until clearPrinted resets it.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream systemOut;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void startGame() throws IOException {
        systemOut = System.out;
        // Autoflush makes each println reach the buffer at once, and UTF-8 matches the decoding in
        // printed, which the Chinese status text needs.
        System.setOut(new PrintStream(new Tee(systemOut, out), true, "UTF-8"));
        // The singleton is cleared before the activity is built, so players and slots from an
        // earlier test don't carry over.
        BXJoyStickManage.instance = null;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void restoreOut() {
        System.setOut(systemOut);
    }

    /** Lines printed so far that contain the text. */
    List<String> printed(String text) throws IOException {
        List<String> lines = new ArrayList<String>();
        // Lines are split on newline and each kept line is trimmed, so a trailing carriage return
        // or indentation does not spoil equality checks.
        for (String line : out.toString("UTF-8").split("\n")) {
            if (line.contains(text)) {
                lines.add(line.trim());
            }
        }
        return lines;
    }

    /** Messages sent to Unity's method so far, each as its message text. */
    List<String> unity(String method) throws IOException {
        List<String> messages = new ArrayList<String>();
        // The trailing space keeps a method from also matching longer method names that begin with
        // it.
        for (String line : printed("UnitySendMessage BXJoystick " + method + " ")) {
            // The message is the text after the last space, so "UnitySendMessage BXJoystick
            // ReceiveAnyDownKey 96;0;0" gives "96;0;0".
            messages.add(line.substring(line.lastIndexOf(' ') + 1));
        }
        return messages;
    }

    void clearPrinted() {
        out.reset();
    }

    /** A controller known to the system, with a flat region of 0.1 on every stick and hat axis. */
    static InputDevice addDevice(int id, String descriptor, int sources) {
        // The descriptor is what lets a device that comes back under a new id be recognised as the
        // same one in GamepadTest.
        InputDeviceBuilder builder = InputDeviceBuilder.newBuilder().setId(id).setName("pad " + id)
                .setDescriptor(descriptor).setSources(sources).setHasVibrator(true);
        for (int axis : AXES) {
            // Each axis gets the range -1 to 1 with a flat of 0.1 and zero fuzz and resolution.
            builder.addMotionRange(axis, sources, -1f, 1f, 0.1f, 0f, 0f);
        }
        InputDevice device = builder.build();
        InputManager im = (InputManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.INPUT_SERVICE);
        // Adding the device only lets lookups by id find it; listeners hear of it only through
        // systemReports.
        shadowOf(im).addInputDevice(device);
        return device;
    }

    /** The system reports a device added (1), removed (2) or changed (3) to its listeners. */
    static void systemReports(int what, int deviceId) {
        // The private InputManagerGlobal method is called by reflection to stand in for the
        // system's own report to its registered listeners.
        ReflectionHelpers.callInstanceMethod(InputManagerGlobal.getInstance(),
                "sendMessageToInputDeviceListenersLocked", ClassParameter.from(int.class, what),
                ClassParameter.from(int.class, deviceId));
        // Idling the main looper runs the callbacks that were posted, so the report has been
        // handled when this method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static KeyEvent key(int action, int keyCode, int deviceId, int repeat) {
        // The arguments are down time, event time, action, key code, repeat count, meta state,
        // device id and scan code; a repeat of 0 marks the first press rather than auto-repeat.
        return new KeyEvent(0, 0, action, keyCode, repeat, 0, deviceId, 0);
    }

    boolean press(int keyCode, int deviceId) {
        // The result is whether the activity consumed the event, that is whether the bridge or the
        // Activity handled it.
        return activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, keyCode, deviceId, 0));
    }

    boolean release(int keyCode, int deviceId) {
        return activity.dispatchKeyEvent(key(KeyEvent.ACTION_UP, keyCode, deviceId, 0));
    }

    /** A joystick move with values for AXES, in that order. */
    static MotionEvent stick(int deviceId, float... values) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        for (int i = 0; i < values.length; i++) {
            coords.setAxisValue(AXES[i], values[i]);
        }
        // This is one pointer from a joystick source, so it is dispatched as a generic motion
        // event; axes beyond the given values stay 0.
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1,
                new MotionEvent.PointerProperties[] {properties},
                new MotionEvent.PointerCoords[] {coords}, 0, 0, 1f, 1f, deviceId, 0,
                InputDevice.SOURCE_JOYSTICK, 0);
    }

    boolean move(int deviceId, float... values) {
        return activity.dispatchGenericMotionEvent(stick(deviceId, values));
    }

    /** Writes to the console and to the record alike. */
    private static class Tee extends OutputStream {
        private final OutputStream console;
        private final OutputStream record;

        Tee(OutputStream console, OutputStream record) {
            this.console = console;
            this.record = record;
        }

        /**
         * Both write methods are synchronized so that bytes printed from the bridge's other thread
         * don't interleave between the two streams.
         */
        @Override
        public synchronized void write(int b) throws IOException {
            console.write(b);
            record.write(b);
        }

        @Override
        public synchronized void write(byte[] b, int off, int len) throws IOException {
            console.write(b, off, len);
            record.write(b, off, len);
        }
    }
}
