/*
 * Gson model of the login answer: a status, the auth key, the company id and name, and a message.
 * Gson fills the fields from the JSON keys and the getters only read them, leaving null for any
 * key the answer lacks.
 */
package com.pelnofen.facedemo.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Login_Response {

    @SerializedName("status")
    @Expose
    private String status;
    /**
     * The tests store this value as the AccessToken preference and pass it to getusers. A stale
     * value makes later edits answer Invalid authKey.
     */
    @SerializedName("authKey")
    @Expose
    private String authKey;
    @SerializedName("company_id")
    @Expose
    private String companyId;
    @SerializedName("company_name")
    @Expose
    private String companyName;
    @SerializedName("message")
    @Expose
    private String message;

    public String getStatus() {
        return status;
    }

    public String getAuthKey() {
        return authKey;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getMessage() {
        return message;
    }
}
