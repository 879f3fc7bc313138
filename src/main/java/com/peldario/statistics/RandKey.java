/*
 * Keeps a random identifier in a private file named RANDKEY. loadDate reads the stored string.
 * When nothing can be read, or the value is empty, it makes a new UUID and writes it back through
 * saveDate, so the same key is returned on later runs. getKey returns an empty string until
 * loadDate has run.
 */
package com.peldario.statistics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.UUID;

public class RandKey {
    private static String RANDKEY_FILE = "RANDKEY";

    private NDKFile file;
    private String key;

    public RandKey() {
        this.key = "";

        this.file = new NDKFile();
    }
    public String getKey() {
        return this.key;
    }

    public void saveDate() {
        DataOutputStream dos = this.file.openWrite(RANDKEY_FILE);
        if (dos == null) {
            this.file.close();
            return;
        }

        try {
            // writeUTF stores a length-prefixed string, which readUTF in loadDate reads back.
            dos.writeUTF(this.key);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.file.close();
        }
    }
    public void loadDate() {
        DataInputStream dis = this.file.openRead(RANDKEY_FILE);
        if (dis == null) {
            this.file.close();
        } else {
            try {
                this.key = dis.readUTF();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.file.close();
            }
        }

        if (this.key == null || this.key.equals("")) {
            this.key = UUID.randomUUID().toString();

            // The read stream was already closed above, so the shared NDKFile is free to open for
            // writing.
            this.saveDate();
        }
    }
}
