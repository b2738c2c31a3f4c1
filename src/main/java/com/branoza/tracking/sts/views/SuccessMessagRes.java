/*
 * Holds the Success and Message strings of a server reply; Gson fills each field from the JSON key
 * of the same name.
 */
package com.branoza.tracking.sts.views;

import com.google.gson.annotations.SerializedName;

public class SuccessMessagRes {
    @SerializedName("Success")
    String Success;
    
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

    @SerializedName("Message")
    String Message;
}
