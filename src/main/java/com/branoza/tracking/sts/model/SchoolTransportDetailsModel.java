/*
 * Gson envelope with a textual Success value, a Message and a list of Data records. The
 * switch-student adapter keeps one list of these per group position.
 */
package com.branoza.tracking.sts.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SchoolTransportDetailsModel {
    @SerializedName("Success")
    String Success;
    @SerializedName("Message")
    String Message;
    @SerializedName("Data")
    ArrayList<Data> Data;

    public String getSuccess() {
        return Success;
    }

    public void setSuccess(String success) {
        Success = success;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public ArrayList<Data> getData() {
        return Data;
    }

    public void setData(ArrayList<Data> data) {
        Data = data;
    }
}
