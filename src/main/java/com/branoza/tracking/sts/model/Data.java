/*
 * Gson model for one school and transport record; each of its seven String fields comes from the
 * JSON key of the same name. It is the element type of the Data lists in
 * NotificationChnageResponse and SchoolTransportDetailsModel. Because @SerializedName fixes each
 * key, renaming a Java field does not change how the JSON is read.
 */
package com.branoza.tracking.sts.model;

import com.google.gson.annotations.SerializedName;

public class Data {
    @SerializedName("SchoolName")
    String SchoolName;
    @SerializedName("Address")
    String Address;
    @SerializedName("Mobile")
    String Mobile;
    @SerializedName("Email")
    String Email;
    @SerializedName("TransportCmp")
    String TransportCmp;
    @SerializedName("TransportContact")
    String TransportContact;
    @SerializedName("TransportEmail")
    String TransportEmail;

    public String getSchoolName() {
        return SchoolName;
    }

    public void setSchoolName(String schoolName) {
        SchoolName = schoolName;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getTransportCmp() {
        return TransportCmp;
    }

    public void setTransportCmp(String transportCmp) {
        TransportCmp = transportCmp;
    }

    public String getTransportContact() {
        return TransportContact;
    }

    public void setTransportContact(String transportContact) {
        TransportContact = transportContact;
    }

    public String getTransportEmail() {
        return TransportEmail;
    }

    public void setTransportEmail(String transportEmail) {
        TransportEmail = transportEmail;
    }
}
