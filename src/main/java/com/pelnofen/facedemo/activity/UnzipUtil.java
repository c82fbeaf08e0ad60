/*
 * Holds an archive path and a target folder; unzip streams each entry into that folder in archive
 * order, creating folders as needed. The call stops with an IOException at the first failing
 * entry, and files already written stay in place.
 */
package com.pelnofen.facedemo.activity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts every entry of a zip archive into a folder, creating the folders it needs.
 */
public class UnzipUtil {
    private final String zipFile;
    private final String location;

    public UnzipUtil(String zipFile, String location) {
        this.zipFile = zipFile;
        this.location = location;
    }

    public void unzip() throws IOException {
        // The canonical base resolves links and dot segments once, so each entry's canonical path
        // can be compared against it.
        String base = new File(location).getCanonicalPath();
        ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                File target = new File(location, entry.getName());
                // An entry may not leave the target folder (e.g. "../a.jpg").
                if (!target.getCanonicalPath().startsWith(base + File.separator)) {
                    throw new IOException("Entry is outside of the target dir: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent folders are made here too, because an archive may list a file before its
                // folder entry, or without one.
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                try {
                    int count;
                    // read on a ZipInputStream stops at the end of the current entry, so this loop
                    // copies exactly one file.
                    while ((count = zin.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            zin.close();
        }
    }
}
