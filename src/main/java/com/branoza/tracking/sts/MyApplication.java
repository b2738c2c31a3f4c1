package com.branoza.tracking.sts;

import android.app.Application;

/**
 * Holds the signed-in student's id, the device's MAC address and the pickup location for the
 * screens of the app.
 */
public class MyApplication extends Application {

    private static MyApplication mInstance;
    private int stud_id;
    private String mac_address = "";
    private double lat, lng;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    public int getStud_id() {
        return stud_id;
    }

    public void setStud_id(int stud_id) {
        this.stud_id = stud_id;
    }

    public String getMac_address() {
        return mac_address;
    }

    public void setMac_address(String mac_address) {
        this.mac_address = mac_address;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
