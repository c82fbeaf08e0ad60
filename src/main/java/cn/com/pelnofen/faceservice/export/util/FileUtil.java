/*
 * Spills image data to a fixed folder under external storage and reads it back, so that a path can
 * travel to the service instead of the bytes. A caller writes with saveDataToLocal, sends the
 * path's bytes, and removes the file with deleteTemporaryFile in a finally block, as
 * FaceServer.registerBgr24 does.
 */
package cn.com.pelnofen.faceservice.export.util;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Temporary files in shared storage, for data too long for one service call
 * (FaceManager.PARAMS_MAX_LENGTH); the service reads and writes the same folder.
 */
public class FileUtil {
    private static final String TAG = "FileUtil";

    private static File getTemporaryDir() {
        return new File(Environment.getExternalStorageDirectory(), "faceservice/tmp");
    }

    /**
     * Writes data to a file named name and returns its path, or "" when it can't be written.
     */
    public static String saveDataToLocal(byte[] data, String name) {
        File dir = getTemporaryDir();
        // mkdirs is only tried when the folder is missing; its failure returns the same empty path
        // as a write error, and deleteTemporaryFile then skips it.
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "saveDataToLocal: can't create " + dir);
            return "";
        }
        // A fixed name overwrites any earlier file of that name, so two calls using the same name
        // must not overlap.
        File file = new File(dir, name);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(data);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the bytes of the file at path, or null when it can't be read.
     */
    public static byte[] getDataFromLocal(String path) {
        File file = new File(path);
        // The array is sized from the file length up front. The loop keeps reading because one
        // read may fill only part of it; on an early end of file the rest stays zero.
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream fis = new FileInputStream(file)) {
            int offset = 0;
            while (offset < data.length) {
                int read = fis.read(data, offset, data.length - offset);
                if (read < 0) {
                    break;
                }
                offset += read;
            }
            return data;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * An empty path means nothing was spilled, so there is nothing to delete.
     */
    public static void deleteTemporaryFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        new File(path).delete();
    }
}
