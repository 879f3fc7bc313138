/*
 * Drives the joystick bridge through MainActivity with fake devices and checks the
 * UnitySendMessage lines. A key message has the form keyCode;slot;flag, where the flag is 1 for
 * the device with a joystick source. An axis message has the form x;y;0;z;rz. Slots, device
 * reports from the system, focus handling, vibration and a held D-pad are checked through
 * BXJoyStickManage and BXJoyStick.
 */
package com.peldario.bombermantvTwo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Vibrator;
import android.view.InputDevice;
import android.view.KeyEvent;

import com.peldario.baxajoystick.BXJoyStick;
import com.peldario.baxajoystick.mode.joystick.BXJoyStickManage;
import com.peldario.baxajoystick.mode.player.BXPlayer;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

public class GamepadTest extends GameTestBase {
    /**
     * These are the codes systemReports takes for added, removed and changed.
     */
    static final int ADDED = 1;
    static final int REMOVED = 2;
    static final int CHANGED = 3;

    @Test
    public void mappedButtonsReachUnityAndOthersAreNotConsumed() throws Exception {
        addDevice(1, "pad-1", InputDevice.SOURCE_GAMEPAD);
        assertTrue(press(KeyEvent.KEYCODE_BUTTON_A, 1));
        // Key code 190 reaches Unity as 96, the same as BUTTON_A.
        assertTrue(press(190, 1));
        assertEquals(Arrays.asList("96;0;0", "96;0;0"), unity("ReceiveAnyDownKey"));

        // A keyboard A is not a mapped button, and device 42 was never added, so none of these
        // four events is consumed or sent.
        assertFalse(press(KeyEvent.KEYCODE_A, 1));
        assertFalse(press(KeyEvent.KEYCODE_BUTTON_A, 42));
        assertFalse(release(KeyEvent.KEYCODE_BUTTON_A, 42));
        assertFalse(move(42, 1f, 0f, 0f, 0f));
        assertEquals(2, printed("UnitySendMessage").size());
    }

    @Test
    public void releaseIsSentAndQuickDpadReleaseWaitsForThePollingThread() throws Exception {
        addDevice(1, "pad-1", InputDevice.SOURCE_GAMEPAD);
        // A release with no press before it is sent at once.
        assertTrue(release(KeyEvent.KEYCODE_BUTTON_B, 1));
        assertEquals(Arrays.asList("97;0;0"), unity("ReceiveAnyUpKey"));

        press(KeyEvent.KEYCODE_DPAD_UP, 1);
        // A D-pad release that comes right after its press is consumed but not sent yet; it
        // arrives later from another thread, so the loop polls for up to 5 s.
        assertTrue(release(KeyEvent.KEYCODE_DPAD_UP, 1));
        assertFalse(unity("ReceiveAnyUpKey").contains("19;0;0"));
        long end = System.currentTimeMillis() + 5000;
        while (!unity("ReceiveAnyUpKey").contains("19;0;0") && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(unity("ReceiveAnyUpKey").contains("19;0;0"));

        clearPrinted();
        press(KeyEvent.KEYCODE_DPAD_DOWN, 1);
        // After 60 ms of holding, the release is sent at once.
        Thread.sleep(60);
        assertTrue(release(KeyEvent.KEYCODE_DPAD_DOWN, 1));
        assertEquals(Arrays.asList("20;0;0"), unity("ReceiveAnyUpKey"));

        // Only the last pressed key's quick release waits; a waiting release outlives a new press.
        clearPrinted();
        press(KeyEvent.KEYCODE_DPAD_UP, 1);
        press(KeyEvent.KEYCODE_DPAD_LEFT, 1);
        release(KeyEvent.KEYCODE_DPAD_UP, 1);
        // UP is not the last key pressed (LEFT is), so its release is sent at once.
        assertEquals(Arrays.asList("19;0;0"), unity("ReceiveAnyUpKey"));
        press(KeyEvent.KEYCODE_DPAD_RIGHT, 1);
        // RIGHT was the last key pressed, so its quick release waits; the DOWN press does not
        // cancel it, and 22 arrives within 100 ms.
        release(KeyEvent.KEYCODE_DPAD_RIGHT, 1);
        press(KeyEvent.KEYCODE_DPAD_DOWN, 1);
        Thread.sleep(100);
        assertEquals(Arrays.asList("19;0;0", "22;0;0"), unity("ReceiveAnyUpKey"));
    }

    @Test
    public void stickMovesAreCentredFilledFromTheHatAndRounded() throws Exception {
        addDevice(1, "stick-1", InputDevice.SOURCE_JOYSTICK);
        // Values: x, y, z (right x), rz (right y), hat x, hat y.
        assertTrue(move(1, 0.456f, -0.9f, 0.5f, 0f));
        move(1, 0.25f, -0.2f, 0.05f, 0f);
        move(1, 0f, 0f, 0f, 0f, 1f, 0f);
        // 0.456 is rounded to 0.46. The second move (0.25, -0.2, 0.05) comes out all zero. In the
        // third, the sticks rest and hat X = 1 fills x with 1.0.
        assertEquals(Arrays.asList("0.46;-0.9;0;0.5;0.0", "0.0;0.0;0;0.0;0.0", "1.0;0.0;0;0.0;0.0"),
                unity("ReceiveAnyAxis"));
        // The left stick's direction stands while the right stick rests.
        move(1, 1f, 0f, 0f, 0f);
        assertEquals(BXPlayer.KEY_DIRECTION_RIGHT, BXJoyStick.getPlayer(1).getOnDirection());
    }

    @Test
    public void playersAreSlottedUpToTheLimitAndJoysticksComeFirst() throws Exception {
        for (int id = 1; id <= 5; id++) {
            addDevice(id, "pad-" + id, InputDevice.SOURCE_GAMEPAD);
            press(KeyEvent.KEYCODE_BUTTON_A, id);
        }
        // Only slots 0 to 3 exist, so pad 5 gets no slot: its press sends nothing and its move is
        // not consumed.
        assertEquals(Arrays.asList("96;0;0", "96;1;0", "96;2;0", "96;3;0"),
                unity("ReceiveAnyDownKey"));
        assertFalse(move(5, 1f, 0f, 0f, 0f));

        clearPrinted();
        addDevice(6, "stick-6", InputDevice.SOURCE_JOYSTICK | InputDevice.SOURCE_GAMEPAD);
        assertTrue(press(KeyEvent.KEYCODE_BUTTON_A, 6));
        assertFalse(press(KeyEvent.KEYCODE_BUTTON_A, 1));
        assertTrue(press(KeyEvent.KEYCODE_BUTTON_A, 2));
        // The joystick device takes slot 0 with flag 1 and pushes pad 1 out, while pad 2 keeps
        // slot 1.
        assertEquals(Arrays.asList("96;0;1", "96;1;0"), unity("ReceiveAnyDownKey"));

        // Pads 1 and 5 are over the limit; when pad 3 leaves, the next to press takes its slot.
        InputManager im = (InputManager) activity.getSystemService(Context.INPUT_SERVICE);
        shadowOf(im).removeInputDevice(3);
        systemReports(REMOVED, 3);
        assertTrue(press(KeyEvent.KEYCODE_BUTTON_A, 5));
        // The third message is pad 5's press, which now holds slot 2, the slot pad 3 left.
        assertEquals("96;2;0", unity("ReceiveAnyDownKey").get(2));
    }

    @Test
    public void systemDeviceReportsReachTheManagerAndReconnectsKeepTheirPid() {
        InputManager im = (InputManager) activity.getSystemService(Context.INPUT_SERVICE);
        BXJoyStickManage manage = BXJoyStickManage.getInstance();
        addDevice(1, "pad-1", InputDevice.SOURCE_GAMEPAD);
        // The ADDED report alone gives device 1 player 0, and a CHANGED report for device 2 gives
        // it player 1.
        systemReports(ADDED, 1);
        addDevice(2, "pad-2", InputDevice.SOURCE_GAMEPAD);
        systemReports(CHANGED, 2);
        // A report for device 7, which the system doesn't know, must pass without an exception.
        systemReports(CHANGED, 7);
        int pid = manage.getPlayerByPlayerId(0).getPid();
        assertNotNull(manage.getPlayerByPlayerId(1));

        shadowOf(im).removeInputDevice(1);
        systemReports(REMOVED, 1);
        assertNull(manage.getPlayerByPlayerId(0));

        addDevice(11, "pad-1", InputDevice.SOURCE_GAMEPAD);
        systemReports(ADDED, 11);
        // Id 11 has the same descriptor "pad-1", so the returning pad gets its old pid back.
        assertEquals(pid, manage.getPlayerByPlayerId(0).getPid());
    }

    @Test
    public void focusLossClearsHeldDpadAndPausesDeviceReports() throws Exception {
        BXJoyStickManage manage = BXJoyStickManage.getInstance();
        addDevice(1, "stick-1", InputDevice.SOURCE_JOYSTICK);
        // DPAD_LEFT is held on the stick by calling the manager directly.
        manage.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, 1, 0));

        controller.windowFocusChanged(false);
        move(1, 0.9f, 0f, 0f, 0f);
        // The move is reported unchanged, so losing focus cleared the held D-pad, which would
        // otherwise report zeros as heldDpadStopsStickReadingUntilReleased shows.
        assertEquals(Arrays.asList("0.9;0.0;0;0.0;0.0"), unity("ReceiveAnyAxis"));
        addDevice(2, "stick-2", InputDevice.SOURCE_JOYSTICK);
        systemReports(ADDED, 2);
        // While the window has no focus, device reports are unregistered, so this ADDED report
        // creates no player.
        assertNull(manage.getPlayerByPlayerId(1));

        controller.windowFocusChanged(true);
        // Regaining focus registers again, and the same report now creates player 1.
        systemReports(ADDED, 2);
        assertNotNull(manage.getPlayerByPlayerId(1));
    }

    @Test
    public void onlyJoystickPlayersVibrate() {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        InputDevice pad = addDevice(1, "pad-1", InputDevice.SOURCE_GAMEPAD);
        InputDevice stick = addDevice(2, "stick-2", InputDevice.SOURCE_JOYSTICK);
        // Both devices get the same vibrator, so only the bridge's choice decides whether it runs.
        ReflectionHelpers.setField(pad, "mVibrator", vibrator);
        ReflectionHelpers.setField(stick, "mVibrator", vibrator);
        systemReports(ADDED, 1);
        systemReports(ADDED, 2);

        // Player 0 is the gamepad and player 9 does not exist; neither makes the vibrator run.
        BXJoyStick.vibrateController(0, 120);
        BXJoyStick.vibrateController(9, 120);
        assertFalse(shadowOf(vibrator).isVibrating());
        BXJoyStick.vibrateController(1, 120);
        assertTrue(shadowOf(vibrator).isVibrating());
        // Player 1, the joystick device, vibrates for the 120 ms asked.
        assertEquals(120, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void heldDpadStopsStickReadingUntilReleased() throws Exception {
        BXJoyStickManage manage = BXJoyStickManage.getInstance();
        addDevice(1, "stick-1", InputDevice.SOURCE_JOYSTICK);
        assertTrue(manage.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP, 1, 0)));
        // A repeated down event (repeat 1) is not consumed.
        assertFalse(manage.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP, 1, 1)));
        move(1, 0.9f, 0f, 0f, 0f);
        assertTrue(manage.onKeyUp(KeyEvent.KEYCODE_DPAD_UP, key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP, 1, 0)));
        move(1, 0.9f, 0f, 0f, 0f);
        // While the D-pad is held the stick move gives all zeros, and after the release the same
        // move gives 0.9.
        assertEquals(Arrays.asList("0.0;0.0;0;0.0;0.0", "0.9;0.0;0;0.0;0.0"), unity("ReceiveAnyAxis"));
    }
}
