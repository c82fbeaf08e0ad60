/*
 * Carries one user's details as text fields, including the dates and status, and implements
 * Serializable so it can be written with Java serialization, for example as an extra passed
 * between components.
 */
package com.pelnofen.facedemo.model;

import java.io.Serializable;

public class UserData implements Serializable {

    private String user_id;
    private String user_name;
    private String photo_link;
    private String facial_link;
    private String facial;
    private String status;
    /**
     * Dates and status are kept as raw strings, so any parsing or comparison is left to the code
     * that reads them.
     */
    private String inactive_data;
    private String registered_date;
    private String updated_date;
    /**
     * All nine parameters are Strings, so the compiler cannot catch arguments passed in the wrong
     * order. They are stored exactly as given, with no null checks or parsing.
     */
    public UserData(String user_id, String user_name, String photo_link, String facial_link, String facial, String status, String inactive_data, String registered_date, String updated_date) {
        this.user_id = user_id;
        this.user_name =user_name;
        this.photo_link = photo_link;
        this.facial_link=facial_link;
        this.facial = facial;
        this.status=status;
        this.inactive_data=inactive_data;
        this.registered_date=registered_date;
        this.updated_date=updated_date;
    }
    /**
     * Every field also has a setter, so an instance can still change after the constructor has
     * filled it.
     */
    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getPhoto_link() {
        return photo_link;
    }

    public void setPhoto_link(String photo_link) {
        this.photo_link = photo_link;
    }

    public String getFacial_link() {
        return facial_link;
    }

    public void setFacial_link(String facial_link) {
        this.facial_link = facial_link;
    }

    public String getFacial() {
        return facial;
    }

    public void setFacial(String facial) {
        this.facial = facial;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getInactive_data() {
        return inactive_data;
    }

    public void setInactive_data(String inactive_data) {
        this.inactive_data = inactive_data;
    }

    public String getRegistered_date() {
        return registered_date;
    }

    public void setRegistered_date(String registered_date) {
        this.registered_date = registered_date;
    }

    public String getUpdated_date() {
        return updated_date;
    }

    public void setUpdated_date(String updated_date) {
        this.updated_date = updated_date;
    }
}
