/*
 * Receives a JSON reply through Gson, binding each field to the JSON key named in its
 * SerializedName. The getters and setters only pass these parsed values through.
 */
package com.pelnofen.facedemo.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Employees_response {


    @SerializedName("device_name")
    @Expose
    private String devicename;
    @SerializedName("status")
    @Expose
    private String status;
    /**
     * Stays null rather than empty when the reply has no data key, so a caller has to check for
     * null before iterating.
     */
    @SerializedName("data")
    @Expose
    private List<Employees_resp_data> data = null;
    @SerializedName("zip")
    @Expose
    private String zip;

    public String getDevicename() {
        return devicename;
    }

    public void setDevicename(String devicename) {
        this.devicename = devicename;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<Employees_resp_data> getData() {
        return data;
    }

    public void setData(List<Employees_resp_data> data) {
        this.data = data;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }
}
