/*
 * Gson model with four String settings read from the keys pickFromHome, dropAtSchool,
 * pickFromSchool and dropAtHome. Two of the fields are declared after the accessors; where a field
 * is declared does not affect how Gson maps it.
 */
package com.branoza.tracking.sts.model;

import com.google.gson.annotations.SerializedName;

public class NotificationSettingData {
    @SerializedName("pickFromHome")
    String pickFromHome;
    @SerializedName("dropAtSchool")
    String dropAtSchool;

    public String getPickFromHome() {
        return pickFromHome;
    }

    public void setPickFromHome(String pickFromHome) {
        this.pickFromHome = pickFromHome;
    }

    public String getDropAtSchool() {
        return dropAtSchool;
    }

    public void setDropAtSchool(String dropAtSchool) {
        this.dropAtSchool = dropAtSchool;
    }

    public String getPickFromSchool() {
        return pickFromSchool;
    }

    public void setPickFromSchool(String pickFromSchool) {
        this.pickFromSchool = pickFromSchool;
    }

    public String getDropAtHome() {
        return dropAtHome;
    }

    public void setDropAtHome(String dropAtHome) {
        this.dropAtHome = dropAtHome;
    }

    @SerializedName("pickFromSchool")
    String pickFromSchool;
    @SerializedName("dropAtHome")
    String dropAtHome;
}
