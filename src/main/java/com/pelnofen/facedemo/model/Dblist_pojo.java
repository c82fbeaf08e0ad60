/*
 * Plain mutable record of one employee's string fields and two int identifiers, filled through
 * setters and read back through getters, with no checks or conversion in between.
 */
package com.pelnofen.facedemo.model;

/**
 * There is no explicit constructor, so an instance starts with every string null and both ints at
 * 0.
 */
public class Dblist_pojo {
    /**
     * Fields have package access, so code in the same package can read or change them without
     * going through the setters.
     */
    String empid;
    String empimg;
    String empname;
    String finger;
    String emppin;
    String card;
    String profile;
    /**
     * uid and id stay 0 until they are set, so a stored 0 cannot be told apart from a value that
     * was never set.
     */
    int uid;
    int id;

    public String getEmpid() {
        return empid;
    }

    public void setEmpid(String empid) {
        this.empid = empid;
    }

    public String getEmpimg() {
        return empimg;
    }

    public void setEmpimg(String empimg) {
        this.empimg = empimg;
    }

    public String getEmpname() {
        return empname;
    }

    public void setEmpname(String empname) {
        this.empname = empname;
    }


    public String getFinger() {
        return finger;
    }

    public void setFinger(String finger) {
        this.finger = finger;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEmppin() {
        return emppin;
    }

    public void setEmppin(String emppin) {
        this.emppin = emppin;
    }

    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }
}
