/*
 * Holds a JSON reply parsed by Gson, mapping each JSON key named in SerializedName to a string
 * field; a key missing from the reply leaves its field null. The JSON keys emp_photo and photo map
 * to separate fields, as do emp_facial_photo and facial_photo.
 */
package com.pelnofen.facedemo.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Updateemprespondse {

    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("emp_photo")
    @Expose
    private String empPhoto;
    @SerializedName("emp_facial_photo")
    @Expose
    private String empFacialPhoto;
    /**
     * The upload flags are typed as String, so Gson stores a JSON true or a number as its text,
     * and callers must compare strings rather than booleans.
     */
    @SerializedName("isUploaded")
    @Expose
    private String isUploaded;
    @SerializedName("isFacialUploaded")
    @Expose
    private String isFacialUploaded;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("iccard")
    @Expose
    private String iccard;
    /**
     * The JSON key finger1 appears in Java as fp1, so a search by JSON key name has to go through
     * the annotation, not the field name.
     */
    @SerializedName("finger1")
    @Expose
    private String fp1;
    @SerializedName("photo")
    @Expose
    private String photo;
    @SerializedName("facial_photo")
    @Expose
    private String facialPhoto;

    /**
     * None of the getters supply a default; each returns null when its key was absent from the
     * reply.
     */
    public String getFp1() {
        return fp1;
    }

    public void setFp1(String fp1) {
        this.fp1 = fp1;
    }

    public String getIsUploaded() {
        return isUploaded;
    }

    public void setIsUploaded(String isUploaded) {
        this.isUploaded = isUploaded;
    }

    public String getIsFacialUploaded() {
        return isFacialUploaded;
    }

    public void setIsFacialUploaded(String isFacialUploaded) {
        this.isFacialUploaded = isFacialUploaded;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getIccard() {
        return iccard;
    }

    public void setIccard(String iccard) {
        this.iccard = iccard;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getFacialPhoto() {
        return facialPhoto;
    }

    public void setFacialPhoto(String facialPhoto) {
        this.facialPhoto = facialPhoto;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getEmpPhoto() {
        return empPhoto;
    }

    public void setEmpPhoto(String empPhoto) {
        this.empPhoto = empPhoto;
    }

    public String getEmpFacialPhoto() {
        return empFacialPhoto;
    }

    public void setEmpFacialPhoto(String empFacialPhoto) {
        this.empFacialPhoto = empFacialPhoto;
    }
}
