/*
 * Gson model of a server answer that carries a status and message together with one user's id,
 * name, log status and photo link. Gson fills the fields from the JSON keys and the getters only
 * read them, leaving null for any key the answer lacks.
 */
package com.pelnofen.facedemo.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Logresponse {

    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("user_id")
    @Expose
    private String userId;
    @SerializedName("user_name")
    @Expose
    private String userName;
    /**
     * log_status is kept as the raw string; nothing here checks or converts its value.
     */
    @SerializedName("log_status")
    @Expose
    private String logStatus;
    @SerializedName("photo_link")
    @Expose
    private String photoLink;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getLogStatus() {
        return logStatus;
    }

    public String getPhotoLink() {
        return photoLink;
    }
}
