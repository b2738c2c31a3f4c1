/*
 * Gson model for a response carrying textual Success and Message values, a macAdrs string, an
 * integer Pk_StudID, an Empstatus string and a nested "Data" object. If Pk_StudID is missing from
 * the JSON, Gson leaves the field at the int default of 0.
 */
package com.branoza.tracking.sts.model;

import com.google.gson.annotations.SerializedName;

public class Student {


    @SerializedName("Success")
    private String Success;
    @SerializedName("Message")
    private String Message;
    @SerializedName("macAdrs")
    private String macAdrs;
    @SerializedName("Pk_StudID")
    private int Pk_StudID;
    @SerializedName("Empstatus")
    private String Empstatus;
    /**
     * The JSON key "Data" is mapped onto a field with a different name, so LoginResponse receives
     * the object that holds the OTP.
     */
    @SerializedName("Data")
    private LoginResponseData LoginResponse;

    public LoginResponseData getLoginResponse() {
        return LoginResponse;
    }

    public void setLoginResponse(LoginResponseData loginResponse) {
        LoginResponse = loginResponse;
    }

    public String getSuccess() {
        return Success;
    }

    public void setSuccess(String success) {
        Success = success;
    }

    public int getPk_StudID() {
        return Pk_StudID;
    }

    public void setPk_StudID(int pk_StudID) {
        Pk_StudID = pk_StudID;
    }

    public String getEmpstatus() {
        return Empstatus;
    }

    public void setEmpstatus(String empstatus) {
        Empstatus = empstatus;
    }

    public String getMacAdrs() {
        return macAdrs;
    }

    public void setMacAdrs(String macAdrs) {
        this.macAdrs = macAdrs;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }


}
