/*
 * Gson model holding one OTP string, read from the "Data" object of a Student response.
 */
package com.branoza.tracking.sts.model;

import com.google.gson.annotations.SerializedName;

public class LoginResponseData {
    @SerializedName("OTP")
    private String OTP;

    public String getOTP() {
        return OTP;
    }

    public void setOTP(String OTP) {
        this.OTP = OTP;
    }
}
