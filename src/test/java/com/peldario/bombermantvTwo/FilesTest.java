/*
 * Checks the statistics file helpers and the joystick manager's toast. RandKey keeps a device key
 * in the private file RANDKEY, UPFile allows one open stream at a time on private files, and
 * UPFile and NDKFile read assets and find file suffixes.
 */
package com.peldario.bombermantvTwo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.peldario.baxajoystick.mode.joystick.BXJoyStickManage;
import com.peldario.statistics.NDKFile;
import com.peldario.statistics.RandKey;
import com.peldario.statistics.UPFile;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.UUID;

public class FilesTest extends GameTestBase {

    /**
     * A new RandKey is built on each call, so a second call shows whether the key is read back
     * from storage rather than made again.
     */
    static RandKey loadKey() {
        RandKey key = new RandKey();
        key.loadDate();
        return key;
    }

    @Test
    public void deviceKeyIsMadeOnceAndAnEmptyKeyFileIsRenewed() throws Exception {
        String key = loadKey().getKey();
        // The round trip through UUID.fromString passes only if the key is a UUID in its usual
        // text form.
        assertEquals(key, UUID.fromString(key).toString());
        assertTrue(new File(activity.getFilesDir(), "RANDKEY").isFile());
        assertEquals(key, loadKey().getKey());

        // Opening with mode 0 and closing at once leaves RANDKEY empty, and the next load must
        // then make a new key and store it.
        activity.openFileOutput("RANDKEY", 0).close();
        String renewed = loadKey().getKey();
        assertNotEquals(key, renewed);
        assertEquals(renewed, loadKey().getKey());
    }

    @Test
    public void privateFilesOpenOneStreamAtATime() throws Exception {
        UPFile file = UPFile.createFile();
        DataOutputStream out = file.openWrite("scores");
        // While a write stream on a name is open, asking again gives that same stream back.
        assertSame(out, file.openWrite("scores"));
        out.writeInt(1234);
        file.close();

        DataInputStream in = file.openRead("scores");
        // While a read stream is open, openWrite gives null instead of opening a second stream.
        assertNull(file.openWrite("scores"));
        assertEquals(1234, in.readInt());
        file.close();
        // A file that does not exist gives null rather than an exception.
        assertNull(file.openRead("missing"));
    }

    @Test
    public void assetsAreReadByNameAndSuffixesFound() throws Exception {
        for (InputStream in : new InputStream[] {UPFile.getInputStream("sample.txt"),
                NDKFile.getInputStream("/sample.txt")}) {
            assertEquals("asset text", new BufferedReader(new InputStreamReader(in)).readLine());
        }
        // The suffix is the text after the last dot, so "a.tar.gz" gives "gz"; a trailing dot or
        // no dot at all gives null.
        assertEquals("gz", UPFile.getFileSuffix("a.tar.gz"));
        assertNull(UPFile.getFileSuffix("a."));
        assertNull(UPFile.getFileSuffix("a"));
    }

    @Test
    public void toastShowsText() {
        BXJoyStickManage.getInstance().showToast("Player 2 joined");
        assertEquals("Player 2 joined", ShadowToast.getTextOfLatestToast());
    }
}
