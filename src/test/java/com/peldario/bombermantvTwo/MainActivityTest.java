/*
 * One end-to-end check: launching MainActivity sets the static instance and prints exactly one
 * update status line. A pad's BUTTON_A press then reaches Unity in slot 0.
 */
package com.peldario.bombermantvTwo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.InputDevice;
import android.view.KeyEvent;

import org.junit.Test;

import java.util.Arrays;

public class MainActivityTest extends GameTestBase {

    @Test
    public void startSetsInstanceBridgesPadsAndChecksForUpdate() throws Exception {
        assertSame(activity, MainActivity.getInstance());
        assertEquals(1, printed("友盟 更新 = ").size());

        addDevice(7, "pad-7", InputDevice.SOURCE_GAMEPAD);
        assertTrue(press(KeyEvent.KEYCODE_BUTTON_A, 7));
        assertEquals(Arrays.asList("96;0;0"), unity("ReceiveAnyDownKey"));
    }
}
