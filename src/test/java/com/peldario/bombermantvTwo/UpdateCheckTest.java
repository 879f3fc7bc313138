/*
 * Drives UmUpdateSDK against the UmengUpdateAgent stub, which takes the server version from a
 * system property and reads Wi-Fi from the shadowed ConnectivityManager. The tests check that a
 * newer version shows a dialog and which of its buttons finish the game. They also check that
 * every other status only prints a status line.
 */
package com.peldario.bombermantvTwo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;

public class UpdateCheckTest extends GameTestBase {
    /**
     * This must equal UmengUpdateAgent.SERVER_VERSION_CODE.
     */
    static final String SERVER_VERSION = "umeng.update.versionCode";

    @After
    public void clearServer() {
        // Clearing the property keeps the launch in the next test's setup at status 3, with no
        // dialog.
        System.clearProperty(SERVER_VERSION);
    }

    void useNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are detailed state, network type, subtype, whether it is available, and
        // state.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling runs the click handling that was posted to the main looper before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newerVersionShowsDialogWhoseIgnoreAndNotNowFinishTheGame() {
        useNetwork(ConnectivityManager.TYPE_WIFI);
        System.setProperty(SERVER_VERSION, "2");
        MainActivity game = launch();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Update (status 5) leaves the game running; Not now (7) and Ignore (6) both finish it.
        click(AlertDialog.BUTTON_POSITIVE);
        assertFalse(game.isFinishing());

        new UmUpdateSDK(game).updateVersion();
        click(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(game.isFinishing());

        // The property is still "2", so a new launch shows the dialog again.
        MainActivity next = launch();
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(next.isFinishing());
    }

    @Test
    public void otherStatusesAreOnlyLogged() throws Exception {
        // This drops the status line printed by the launch in setup.
        clearPrinted();
        useNetwork(ConnectivityManager.TYPE_MOBILE);
        System.setProperty(SERVER_VERSION, "2");
        new UmUpdateSDK(activity).updateVersion();
        useNetwork(ConnectivityManager.TYPE_WIFI);
        System.setProperty(SERVER_VERSION, "1");
        new UmUpdateSDK(activity).updateVersion();
        System.clearProperty(SERVER_VERSION);
        new UmUpdateSDK(activity).updateVersion();

        // On mobile a newer server version gives 2, a server version of 1 is not newer than the
        // app and gives 1, and no property gives 3.
        assertEquals(Arrays.asList("友盟 更新 = 2", "友盟 更新 = 1", "友盟 更新 = 3"),
                printed("友盟 更新 = "));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(activity.isFinishing());
    }
}
