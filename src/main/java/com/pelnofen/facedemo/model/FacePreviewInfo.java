/*
 * Pairs one detected face's details with its track id, plus a user id that is attached later
 * through its own setter.
 */
package com.pelnofen.facedemo.model;

import cn.com.pelnofen.faceservice.export.bean.FaceDetails;

public class FacePreviewInfo {

    private FaceDetails faceDetails;
    private int trackId;
    private String userid;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    /**
     * userid is not set here; it stays null until setUserid is called.
     */
    public FacePreviewInfo(FaceDetails faceDetails, int trackId) {
        this.faceDetails = faceDetails;
        this.trackId = trackId;
    }

    public FaceDetails getFaceDetails() {
        return faceDetails;
    }

    public void setFaceDetails(FaceDetails faceDetails) {
        this.faceDetails = faceDetails;
    }

    public int getTrackId() {
        return trackId;
    }

    public void setTrackId(int trackId) {
        this.trackId = trackId;
    }
}
