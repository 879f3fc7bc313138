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
    /**
     * Returns text after the last dot, or null when there is no dot or the dot is last: "a.tar.gz"
     * gives "gz", "a." gives null.
     */
    static public String getFileSuffix(String filename) {
        String sSubName = null;
        int nSubName = filename.lastIndexOf(".");
        boolean nHasSub = (nSubName >= 0)&(nSubName < filename.length()-1);
        if (nHasSub)
            sSubName = filename.substring(nSubName+1);
        return sSubName;
    }
    static public InputStream getInputStream(String filename) {
        return NDKFile.getInputStream(filename);
    }
}
