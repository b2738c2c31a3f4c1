/*
 * Gson envelope holding a textual Success value and a Message. Success is a String, so it must be
 * compared as text.
 */
package com.branoza.tracking.sts.model;

import com.google.gson.annotations.SerializedName;

public class PasswordChangeRes {
    @SerializedName("Success")
    String  Success;
    @SerializedName("Message")
    String Message;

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
}
