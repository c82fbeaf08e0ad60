/*
 * Keeps a face library as files under ROOT_PATH/register_feature, one feature file per name.
 * registerBgr24 uses the service proxy that FaceManager placed in AraImageUtil: it detects faces,
 * extracts the feature of the first face, and writes the returned bytes to a file named after the
 * person. getFaceNumber and clearAllFaces only count or delete those files. All three are
 * synchronized on the one shared instance, so a count or a clear never runs in the middle of a
 * registration.
 */
package com.pelnofen.facedemo.faceserver;

import android.content.Context;
import android.os.Environment;
import android.os.RemoteException;
import android.util.Log;

import cn.com.pelnofen.faceservice.export.FaceManager;
import cn.com.pelnofen.faceservice.export.IFaceService;
import cn.com.pelnofen.faceservice.export.bean.FaceDetails;
import cn.com.pelnofen.faceservice.export.bean.ImageResult;
import cn.com.pelnofen.faceservice.export.enums.AraImageFormat;
import cn.com.pelnofen.faceservice.export.util.AraImageUtil;
import cn.com.pelnofen.faceservice.export.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The face library: one feature file per registered name, made by the bound face service.
 */
public class FaceServer {
    private static final String TAG = "FaceServer";
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory() + "/Quick_HR";
    /**
     * Employee images, ROOT_PATH/register/<id>.jpg
     */
    public static final String SAVE_IMG_DIR = "register";
    private static final String SAVE_FEATURE_DIR = "register_feature";

    private static FaceServer faceServer = null;

    /**
     * Lazily creates the single instance; the lock is only taken while it is still null.
     */
    public static FaceServer getInstance() {
        if (faceServer == null) {
            synchronized (FaceServer.class) {
                if (faceServer == null) {
                    faceServer = new FaceServer();
                }
            }
        }
        return faceServer;
    }

    /**
     * Finds the face in a BGR24 image through the bound service and stores its feature under name.
     *
     * @return false when there is no service, no face, or the feature can't be stored
     */
    public synchronized boolean registerBgr24(Context context, byte[] bgr24, int width, int height, String name) {
        IFaceService iFaceService = AraImageUtil.iFaceService;
        if (iFaceService == null || bgr24 == null) {
            return false;
        }
        // Data over PARAMS_MAX_LENGTH goes to the service as a file path, as AraImageUtil does.
        String path = "";
        byte[] data = bgr24;
        // Example: a 640x480 BGR24 frame is 640*480*3 = 921600 bytes, over 512*1024 = 524288, so
        // it goes to the service as a file path.
        boolean isPath = bgr24.length > FaceManager.PARAMS_MAX_LENGTH;
        if (isPath) {
            path = FileUtil.saveDataToLocal(bgr24, "registerBgr24");
            data = path.getBytes();
        }
        try {
            List<FaceDetails> faceList = new ArrayList<>();
            // detectFaces fills faceList; only a zero code with at least one face lets
            // registration go on, and when several faces are found the first is used.
            int code = iFaceService.detectFaces(data, width, height, AraImageFormat.BGR24.format, isPath, faceList);
            if (code != 0 || faceList.isEmpty()) {
                Log.i(TAG, "registerBgr24: no face, code " + code);
                return false;
            }
            // The same data and isPath go again, so the service reads the same image, this time
            // for the one chosen face.
            ImageResult feature = iFaceService.extractFaceFeature(data, width, height, AraImageFormat.BGR24.format, isPath, faceList.get(0));
            if (feature.getCode() != 0) {
                Log.i(TAG, "registerBgr24: extract failed, code " + feature.getCode());
                return false;
            }
            File featureDir = new File(ROOT_PATH + File.separator + SAVE_FEATURE_DIR);
            if (!featureDir.exists() && !featureDir.mkdirs()) {
                return false;
            }
            // A later registration under the same name overwrites the earlier feature file, which
            // keeps one file per name.
            try (FileOutputStream fos = new FileOutputStream(new File(featureDir, name))) {
                fos.write((byte[]) feature.getObject());
            }
            return true;
        } catch (RemoteException | IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on every exit, including the early returns, so the spilled file never lingers;
            // with no spill, path is empty and nothing is deleted.
            FileUtil.deleteTemporaryFile(path);
        }
    }

    /**
     * Number of stored features.
     */
    public synchronized int getFaceNumber(Context context) {
        File[] featureFiles = new File(ROOT_PATH + File.separator + SAVE_FEATURE_DIR).listFiles();
        // listFiles returns null when the folder is missing, which counts as 0 faces.
        return featureFiles == null ? 0 : featureFiles.length;
    }

    /**
     * Deletes every stored feature and returns how many were deleted.
     */
    public synchronized int clearAllFaces(Context context) {
        File[] featureFiles = new File(ROOT_PATH + File.separator + SAVE_FEATURE_DIR).listFiles();
        int deleteCount = 0;
        if (featureFiles != null) {
            for (File featureFile : featureFiles) {
                // Files that fail to delete are not counted, so the result can be lower than the
                // number listed.
                if (featureFile.delete()) {
                    deleteCount++;
                }
            }
        }
        return deleteCount;
    }
}
