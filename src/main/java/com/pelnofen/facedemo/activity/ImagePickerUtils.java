package com.pelnofen.facedemo.activity;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Builds image file paths under Quick_HR/register on external storage.
 */
public class ImagePickerUtils {
    /**
     * Name of the photo album in the files directory.
     */
    private static final String PHOTO_ALBUM_NAME = "register";



    /**
     * File type prefix for images.
     */
    private static final String JPG_FILE_PREFIX = "IMG_";

    /**
     * File extension for images.
     */
    private static final String JPG_FILE_SUFFIX = ".jpg";


    /**
     * Create a file object and all the related directories for where we want to save our
     * photograph.
     */
    public static File createImageFile(String id) throws IOException {
        // Create an image file name
        String timeStamp = id + "#";


        // Creates a real file "<id>#<random>.jpg". The prefix must be at least 3 characters, so an
        // id shorter than 2 throws IllegalArgumentException. If the album dir is null, the file
        // goes to the system temp directory.
        File tmpFile = File.createTempFile(
                timeStamp,  /* prefix */
                JPG_FILE_SUFFIX,  /* suffix */
                getPhotoAlbumDir()  /* directory */
        );


        Log.d("TAG", "Utils: createImageFile: tempFile: " + tmpFile.getAbsolutePath());
        String imagepath =tmpFile.getPath();
        // Drop the random part that createTempFile appended after the '#'
        String[] separated = imagepath.split("#");
        // Keeps the path up to the first '#', e.g. ".../register/42#8812.jpg" gives
        // ".../register/42". A '#' inside id cuts the name there.
        String string1 = separated[0];
        String string2 = separated[1];
        Log.d("TAG2", "Utils: createImageFile: tempFile: " + string1 + string2);
        String stringConcat = string1 + ".jpg";
        // The returned file is not created here, and the temp file above only served for its name.
        File createdfile = new File(stringConcat);
        tmpFile.delete();
        Log.d("FIle_Name", ""+createdfile.getAbsolutePath());

       return createdfile;
    }

    /**
     * Gets a suitable directory to store our photos.
     *
     * @param albumName Name of the album
     * @return the file object.
     */
    private static File getRequiredAlbumDir(String albumName) {
        // If on a 2.2 version (or later) we need to use the function from the Environment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            // Store in the Quick_HR directory on external storage.
            File parallelProductsDir = new File(Environment.getExternalStorageDirectory() + "/Quick_HR/");
            // mkdir creates one level only, so the external storage root must already exist.
            // Returns null on failure.
            if (!parallelProductsDir.exists() && !parallelProductsDir.mkdir()) {
                Log.e("TAG", "Utils: getRequiredAlbumDir: failed to create 'ParallelProducts' directory");
                return null;
            }
            File AttachmentsDir = new File(parallelProductsDir.getAbsolutePath() + "/" + albumName);
            if (!AttachmentsDir.exists() && !AttachmentsDir.mkdir()) {
                Log.e("TAG", "Utils: getRequiredAlbumDir: failed to create 'Attachments' directory");
                return null;
            }
            return AttachmentsDir;

        } else {
            // No other compatible solution was found, so store on external storage.
            return new File(Environment.getExternalStorageDirectory() + "/dcim/" + albumName);
        }
    }

    /**
     * Get the directory into which we save photos.
     */
    private static File getPhotoAlbumDir() {
        File storageDir = null;

        // Returns null when storage is not mounted or a directory cannot be created.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            storageDir = getRequiredAlbumDir(PHOTO_ALBUM_NAME);
            if (storageDir != null) {
                // On API 8+ the directory already exists from getRequiredAlbumDir. mkdirs matters
                // only for the dcim path.
                if (!storageDir.exists() && !storageDir.mkdirs()) {
                    Log.d("TAG", "failed to create directory");
                    return null;
                }
            }
        } else {
            Log.e("TAG", "Utils: getPhotoAlbumDir: External storage is not mounted READ/WRITE.");
        }

        return storageDir;
    }
}
