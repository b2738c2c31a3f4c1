/*
 * Declares Retrofit GET calls to the tracking server's .aspx pages, with each parameter sent in
 * the query string under the name its @Query gives. Some pages serve several calls:
 * API_ParentLogin.aspx serves login, MAC update, sign-up and the student list.
 * API_StudentRequest.aspx serves both pickup requests, and API_ParentSetting.aspx serves the token
 * and the notification settings. For these, the integer action argument selects the operation.
 * Gson decodes each reply into the declared type. Object and List<Object> leave the JSON as
 * generic maps, lists, strings and doubles for the caller to read.
 */
package com.branoza.tracking.sts.rest;

import com.branoza.tracking.sts.model.PasswordChangeRes;
import com.branoza.tracking.sts.model.Student;
import com.branoza.tracking.sts.model.StudentList;
import com.branoza.tracking.sts.views.SuccessMessagRes;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Calls of the school's tracking server. The leading action flag tells an endpoint what to do.
 */
public interface ApiInterface {

    /**
     * doLogin and updateMacAddress send the same five parameters; only the action value and the
     * reply type differ.
     */
    @GET("API_ParentLogin.aspx")
    Call<List<Student>> doLogin(@Query("action") int action, @Query("username") String userName,
                                @Query("password") String password, @Query("macAdrs") String macAddress,
                                @Query("parenttype") String parentType);

    @GET("API_ParentLogin.aspx")
    Call<List<SuccessMessagRes>> updateMacAddress(@Query("action") int action, @Query("username") String userName,
                                                  @Query("password") String password, @Query("macAdrs") String macAddress,
                                                  @Query("parenttype") String parentType);

    /**
     * callSignUp and callSignUpSuccess send the same parameters, including contactno. The first
     * decodes the reply loosely as Object, the second as a list of SuccessMessagRes.
     */
    @GET("API_ParentLogin.aspx")
    Call<Object> callSignUp(@Query("action") int action, @Query("username") String userName,
                            @Query("password") String password, @Query("macAdrs") String macAddress,
                            @Query("contactno") String contactNo, @Query("parenttype") String parentType);

    @GET("API_ParentLogin.aspx")
    Call<List<SuccessMessagRes>> callSignUpSuccess(@Query("action") int action, @Query("username") String userName,
                                                   @Query("password") String password, @Query("macAdrs") String macAddress,
                                                   @Query("contactno") String contactNo, @Query("parenttype") String parentType);

    /**
     * Sends only the action and the credentials, with no MAC address or parent type.
     */
    @GET("API_ParentLogin.aspx")
    Call<List<StudentList>> afterLogin(@Query("action") int action, @Query("username") String userName,
                                       @Query("password") String password);

    /**
     * Retrofit names each query by its annotation, so putting studid before action only changes
     * the order of the parameters in the URL.
     */
    @GET("API_StudentLocation.aspx")
    Call<List<Object>> getLatLong(@Query("studid") int studId, @Query("action") int action);

    /**
     * The coordinates are written with Java's default double-to-string conversion, for example
     * lat=18.5204.
     */
    @GET("API_TrackStudent.aspx")
    Call<Object> getTrackParametersNew(@Query("studid") int studId, @Query("lat") double lat, @Query("lng") double lng);

    @GET("API_StudentRequest.aspx")
    Call<List<SuccessMessagRes>> callCancelPickup(@Query("action") int action, @Query("studid") int studId);

    @GET("API_StudentRequest.aspx")
    Call<List<SuccessMessagRes>> callMissedBus(@Query("action") int action, @Query("studid") int studId);

    /**
     * studid is a String in the settings calls, but an int in the location and request calls.
     */
    @GET("API_ParentSetting.aspx")
    Call<List<SuccessMessagRes>> callUpdateFCMToken(@Query("action") int action, @Query("studid") String studId,
                                                    @Query("username") String userName, @Query("parenttype") String parentType,
                                                    @Query("appid") String appId, @Query("devicename") String deviceName);

    /**
     * The four booleans travel as "true" or "false" under the short names ph, ds, ps and dh.
     */
    @GET("API_ParentSetting.aspx")
    Call<List<SuccessMessagRes>> callUpdateNotificationSettings(@Query("action") int action, @Query("username") String userName,
                                                                @Query("studid") String studId, @Query("parenttype") String parentType,
                                                                @Query("ph") boolean pickFromHome, @Query("ds") boolean dropAtSchool,
                                                                @Query("ps") boolean pickFromSchool, @Query("dh") boolean dropAtHome);

    @GET("API_ParentSetting.aspx")
    Call<List<Object>> getNotificationSettings(@Query("action") int action, @Query("username") String userName,
                                               @Query("studid") String studId, @Query("parenttype") String parentType);

    @GET("API_SchoolTransportInfo.aspx")
    Call<List<Object>> getSchoolAndTransportInfo(@Query("username") String userName);

    @GET("API_ForgotPassword.aspx")
    Call<List<Object>> getOtpForForgotPassword(@Query("username") String userName, @Query("parenttype") String parentType);

    @GET("API_UpdatePassword.aspx")
    Call<List<Object>> getUpdatePassword(@Query("username") String userName, @Query("password") String password);

    @GET("API_ChangePassword.aspx")
    Call<List<PasswordChangeRes>> callChangePassword(@Query("username") String userName, @Query("oldpassword") String oldPassword,
                                                     @Query("newpassword") String newPassword);
}
