/*
 * Abstract file access whose only shown implementation is NDKFile. createFile and getInputStream
 * hand their work to that class.
 */
package com.peldario.statistics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

abstract public class UPFile {

    abstract public DataOutputStream openWrite(String filename);
    abstract public DataInputStream openRead(String filename);
    abstract public void close();

    static public UPFile createFile() {
        return new NDKFile();
    }
    static public String getFileSuffix(String filename) {
        String suffix = null;
        int dotIndex = filename.lastIndexOf(".");
        // The suffix is the text after the last dot. For example, "a.tar.gz" gives "gz", while
        // "name." and "name" give null.
        boolean hasSuffix = (dotIndex >= 0)&(dotIndex < filename.length()-1);
        if (hasSuffix)
            suffix = filename.substring(dotIndex+1);
        return suffix;
    }
    static public InputStream getInputStream(String filename) {
        return NDKFile.getInputStream(filename);
    }
}
