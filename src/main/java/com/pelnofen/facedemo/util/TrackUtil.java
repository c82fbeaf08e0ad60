package com.pelnofen.facedemo.util;

import cn.com.pelnofen.faceservice.export.bean.FaceDetails;

import java.util.List;

/**
 * Util class for face track.
 */

public class TrackUtil {

    /**
     * Check if same face.
     *
     * @param oldFaceInfo Old face info.
     * @param newFaceInfo New face info.
     * @return true if both faces have the same face id
     */
    public static boolean isSameFace(FaceDetails oldFaceInfo, FaceDetails newFaceInfo) {
        // Only faceId is compared; box position and size are ignored. Null arguments throw.
        return oldFaceInfo.faceId == newFaceInfo.faceId;
    }

    /**
     * Keep max face.
     */
    public static void keepMaxFace(List<FaceDetails> ftFaceList) {
        // A null, empty or single-face list is left untouched.
        if (ftFaceList == null || ftFaceList.size() <= 1) {
            return;
        }
        FaceDetails maxFaceInfo = ftFaceList.get(0);
        for (FaceDetails face : ftFaceList) {
            // The comparison is strict, so with equal widths the earliest face is kept. Only width
            // decides.
            if (face.width > maxFaceInfo.width) {
                maxFaceInfo = face;
            }
        }
        // Changes the caller's list in place, so the list must be mutable.
        ftFaceList.clear();
        ftFaceList.add(maxFaceInfo);
    }

}
