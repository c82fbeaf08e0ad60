/*
 * Holds one employee record as Gson decodes it from the server's users answer. Each field is
 * filled by reflection from the JSON key named in its @SerializedName, and the getters only read
 * it back, since there are no setters. Every value stays a string, ids, status and dates included,
 * so callers parse or compare them themselves. A key missing from the answer leaves its field
 * null.
 */
package com.pelnofen.facedemo.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Employees_resp_data {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("user_id")
    @Expose
    private String userId;
    @SerializedName("user_name")
    @Expose
    private String userName;
    @SerializedName("photo_link")
    @Expose
    private String photoLink;
    /**
     * The Java name differs from the JSON key here and for the PIN field below. Only the
     * annotation's key matters for decoding, so changing that key breaks the mapping while
     * renaming the field does not.
     */
    @SerializedName("facial_link")
    @Expose
    private String facelink;
    @SerializedName("iccard")
    @Expose
    private String iccard;
    @SerializedName("user_pin")
    @Expose
    private String userpassword;
    /**
     * Only the key finger1 is read; Gson by default drops any other keys the answer carries.
     */
    @SerializedName("finger1")
    @Expose
    private String finger;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("registered_date")
    @Expose
    private String registeredDate;
    @SerializedName("updated_date")
    @Expose
    private String updatedDate;
    @SerializedName("inactive_date")
    @Expose
    private String inactiveDate;

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getPhotoLink() {
        return photoLink;
    }

    public String getFacelink() {
        return facelink;
    }

    public String getIccard() {
        return iccard;
    }

    public String getUserpassword() {
        return userpassword;
    }

    public String getFinger() {
        return finger;
    }

    public String getStatus() {
        return status;
    }

    public String getRegisteredDate() {
        return registeredDate;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }

    public String getInactiveDate() {
        return inactiveDate;
    }
}
