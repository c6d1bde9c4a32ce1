/*
 * Models one visit record from a plan: customer details, a time split into date, day, hours and
 * minutes, and two places, to and out, each with a location string and latitude and longitude.
 * Instances are built from JSON by listFromJson, where Gson fills the private fields by name, so
 * the field names are the JSON keys. All other members are plain accessors.
 */
package com.zenmeza.cn.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

public class MyPlanRecordBean implements Serializable {
    /**
     * Fixed serialization id; changing it breaks reading older serialized copies.
     */
    private static final long serialVersionUID = 1L;
    private String custId;
    private String signto;
    private String minphoto;
    private String signout;
    /**
     * Gson fills this only from a key spelled visit_planId exactly; renaming the field stops it
     * being filled.
     */
    private String visit_planId;
    private String custUserId;
    private String date;
    private String day;
    private String hours;
    /**
     * Hours and minutes are text, so any padding is whatever the source sent.
     */
    private String minutes;
    private String visit_recordId;
    private String custName;
    private String custAddress;
    /**
     * Primitive doubles, so a key missing from the JSON leaves them at 0.0 rather than null.
     */
    private double outlat;
    private double outlon;
    private double tolat;
    private double tolon;
    private String tolocation;
    private String outlocation;

    /**
     * Returns the serialization constant above.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public double getOutlat() {
        return outlat;
    }

    public void setOutlat(double outlat) {
        this.outlat = outlat;
    }

    public double getOutlon() {
        return outlon;
    }

    public void setOutlon(double outlon) {
        this.outlon = outlon;
    }

    public double getTolat() {
        return tolat;
    }

    public void setTolat(double tolat) {
        this.tolat = tolat;
    }

    public double getTolon() {
        return tolon;
    }

    public void setTolon(double tolon) {
        this.tolon = tolon;
    }

    public String getCustUserId() {
        return custUserId;
    }

    public void setCustUserId(String custUserId) {
        this.custUserId = custUserId;
    }

    public String getCustId() {
        return custId;
    }

    public void setCustId(String custId) {
        this.custId = custId;
    }

    public String getTolocation() {
        return tolocation;
    }

    public void setTolocation(String tolocation) {
        this.tolocation = tolocation;
    }

    public String getOutlocation() {
        return outlocation;
    }

    public void setOutlocation(String outlocation) {
        this.outlocation = outlocation;
    }

    public String getVisit_recordId() {
        return visit_recordId;
    }

    public void setVisit_recordId(String visit_recordId) {
        this.visit_recordId = visit_recordId;
    }

    public String getCustName() {
        return custName;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }

    public String getCustAddress() {
        return custAddress;
    }

    public void setCustAddress(String custAddress) {
        this.custAddress = custAddress;
    }

    public String getSignto() {
        return signto;
    }

    public void setSignto(String signto) {
        this.signto = signto;
    }

    public String getVisit_planId() {
        return visit_planId;
    }

    public void setVisit_planId(String visit_planId) {
        this.visit_planId = visit_planId;
    }

    public String getSignout() {
        return signout;
    }

    public void setSignout(String signout) {
        this.signout = signout;
    }

    public String getMinphoto() {
        return minphoto;
    }

    public void setMinphoto(String minphoto) {
        this.minphoto = minphoto;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getHours() {
        return hours;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public String getMinutes() {
        return minutes;
    }

    public void setMinutes(String minutes) {
        this.minutes = minutes;
    }

    /**
     * Parses a JSON array into a LinkedList of MyPlanRecordBean. The anonymous TypeToken subclass
     * keeps the element type that erasure would drop, so Gson builds MyPlanRecordBean objects
     * rather than maps. A new Gson is made on each call. Null input returns null and malformed
     * JSON throws JsonSyntaxException. Callers receive a raw List and cast each element.
     */
    public static List listFromJson(String json) {
        Type listType = new TypeToken<LinkedList<MyPlanRecordBean>>() {
        }.getType();
        Gson gson = new Gson();
        List list = gson.fromJson(json, listType);
        return list;
    }

}
