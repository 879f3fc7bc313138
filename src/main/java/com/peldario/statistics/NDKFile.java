/*
 * Reads and writes app-private files through the main activity, and opens bundled assets for
 * reading. An instance holds at most one direction at a time. openWrite and openRead each reuse an
 * already open stream of their own kind, and return null while the other kind is open. So close
 * must be called between a write and a read. close shuts the open streams and clears the fields,
 * so the next open call starts afresh.
 */
package com.peldario.statistics;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import com.peldario.bombermantvTwo.MainActivity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 文件操作类
 提供普通文件操作、Android Asset读取等
 在Android下Asset不支持写入
 */
public class NDKFile extends UPFile {

    static final private boolean SAVE_SANDBOX = true;

    static final private String SD_PATH = "/hao_tian";
    private DataOutputStream dos;
    private FileOutputStream fos;
    private DataInputStream dis;
    private FileInputStream fis;

    @Override
    public DataOutputStream openWrite(String filename) {
        DataOutputStream dos = null;
        // A second openWrite before close returns the same stream and ignores the new filename.
        if (this.dos != null)
            dos = this.dos;
        else if (this.dis != null)
            dos = null;
        else {
            try {
                Environment.getExternalStorageState();
                Activity activity = MainActivity.getInstance();
                // MODE_PRIVATE replaces any existing file of that name rather than appending to
                // it.
                this.fos = activity.openFileOutput(
                        filename,
                        Context.MODE_PRIVATE
                );
                this.dos = new DataOutputStream(fos);

                dos = this.dos;
            } catch (IOException e) {
                // On failure the fields stay null and the method returns null.
                e.printStackTrace();
            }
        }

        return dos;
    }

    @Override
    public DataInputStream openRead(String filename) {
        DataInputStream dis = null;
        if (this.dis != null)
            dis = this.dis;
        else if (this.dos != null)
            dis = null;
        else {
            try {
                Environment.getExternalStorageState();
                Activity activity = MainActivity.getInstance();
                // A missing file throws FileNotFoundException, which is caught here, so openRead
                // returns null.
                this.fis = activity.openFileInput(filename);
                this.dis = new DataInputStream(fis);

                dis = this.dis;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return dis;
    }

    @Override
    public void close() {
        try {
            // Closing each Data stream also closes the file stream it wraps, so the later
            // file-stream close has no further effect.
            if (this.dos != null)
                this.dos.close();
            if (this.fos != null)
                this.fos.close();
            if (this.dis != null)
                this.dis.close();
            if (this.fis != null)
                this.fis.close();

            // Clearing the fields lets the next openRead or openWrite open a new file instead of
            // reusing a closed stream.
            this.dos = null;
            this.fos = null;
            this.dis = null;
            this.fis = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static InputStream getInputStream(String filename) {
        try {
            String path = "";
            // 去掉多余的路径字符串
            if (filename.startsWith("/")) path = filename.substring(1);  /// 去掉路径头/
            else path = filename;

            AssetManager am = MainActivity.getInstance().getAssets();
            // The caller owns the returned stream and must close it. When the asset cannot be
            // opened, null is returned.
            return am.open(path);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}
