/*
 * Covers two file helpers. UnzipUtil extracts an archive into a target folder, and
 * ImagePickerUtils.createImageFile builds the path for a register photo. Archives are built in
 * external storage by zip, whose entries hold their own names as bytes, so each extracted file can
 * be checked against its own path.
 */
package com.pelnofen.facedemo.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmployeeFilesTest {

    /**
     * Entries ending in "/" are directory entries and get no data. Every other entry's content is
     * its name, so "a.jpg" holds the five bytes of "a.jpg".
     */
    private static File zip(String... entries) throws Exception {
        File f = File.createTempFile("faces", ".zip", Environment.getExternalStorageDirectory());
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
            for (String e : entries) {
                z.putNextEntry(new ZipEntry(e));
                if (!e.endsWith("/")) z.write(e.getBytes());
            }
        }
        return f;
    }

    @Test
    public void unzipExtractsEveryEntryIntoItsFolders() throws Exception {
        File out = new File(Environment.getExternalStorageDirectory(), "out");
        // The "deep" folder has no entry of its own, so extraction must create missing parent
        // folders for "sub/deep/b.jpg".
        new UnzipUtil(zip("a.jpg", "sub/", "sub/deep/b.jpg").getPath(), out.getPath()).unzip();
        assertArrayEquals("a.jpg".getBytes(), Files.readAllBytes(new File(out, "a.jpg").toPath()));
        assertArrayEquals("sub/deep/b.jpg".getBytes(), Files.readAllBytes(new File(out, "sub/deep/b.jpg").toPath()));
    }

    @Test
    public void createImageFileNamesTheIdInTheRegisterFolder() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "Quick_HR/register");
        // The file name is the id plus .jpg inside Quick_HR/register under external storage.
        File f = ImagePickerUtils.createImageFile("42");
        assertEquals(new File(dir, "42.jpg").getAbsolutePath(), f.getAbsolutePath());
        // Only the path is computed: no file is created. The folder does exist afterwards, since
        // dir.list() must not return null.
        assertFalse(f.exists());
        assertEquals(0, dir.list().length);
        try {
            // The test expects id "7" to be rejected with IllegalArgumentException.
            ImagePickerUtils.createImageFile("7");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
