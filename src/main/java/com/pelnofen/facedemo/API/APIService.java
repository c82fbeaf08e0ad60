/*
 * Declares the backend's POST endpoints as a Retrofit interface. Paths are relative, so the
 * Retrofit instance built from it supplies the host. Most methods send
 * application/x-www-form-urlencoded fields, and two send multipart bodies that carry a file part.
 * Each method only builds a Call, and no request goes out until that Call is executed or enqueued.
 * Company id and authKey travel as plain fields or parts on every call except login.
 */
package com.pelnofen.facedemo.API;

import com.pelnofen.facedemo.model.Card_delete_pojo;
import com.pelnofen.facedemo.model.Dashboard_response;
import com.pelnofen.facedemo.model.Employees_response;
import com.pelnofen.facedemo.model.Exportfile;
import com.pelnofen.facedemo.model.GetFile;
import com.pelnofen.facedemo.model.Login_Response;
import com.pelnofen.facedemo.model.Logresponse;
import com.pelnofen.facedemo.model.Offlinedata_Response;
import com.pelnofen.facedemo.model.Updateemprespondse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Each method's return type names the model the response body is converted into, so the Retrofit
 * instance needs a converter for those types.
 */
public interface APIService {

    /**
     * Posts the company id, authKey, serial number and device id, and expects a
     * Dashboard_response.
     */
    @FormUrlEncoded
    @POST("UserLog/dashboard")
    Call<Dashboard_response> getdashboard(@Field("comp_id") String userId,
                                          @Field("authKey") String authKey,
                                          @Field("serial_number") String serial_number,
                                          @Field("device_id") String deviceId);
    /**
     * Login sends only company_id and password, with no authKey, so it can run before any token is
     * known.
     */
    @FormUrlEncoded
    @POST("UserLog/login")
    Call<Login_Response> getlogin(@Field("company_id") String comp_id,
                                  @Field("password") String p);

    @FormUrlEncoded
    @POST("UserLog/getAllFacialUser")
    Call<Employees_response> getusers(@Field("comp_id") String compid,
                                      @Field("authKey") String token,
                                      @Field("serial_number") String deviceId,
                                      @Field("device_id") String android_id);
    @FormUrlEncoded
    @POST("UserLog/saveOfflineUserLog")
    Call<Offlinedata_Response> offlinedatasave(@Field("comp_id") String userId,
                                               @Field("authKey") String authKey,
                                               @Field("serial_number") String serial_number,
                                               @Field("data") JSONArray pri);
    /**
     * Each RequestBody becomes a form part named by its annotation, so callers must wrap plain
     * strings in a RequestBody. The image part has no name here because a MultipartBody.Part
     * already carries its own name and filename.
     */
    @Multipart
    @POST("UserLog/updateFacialEmp")
    Call<Updateemprespondse> updateEmployee(@Part("comp_id") RequestBody comp_id,
                                            @Part("user_id") RequestBody user_id,
                                            @Part("user_name")RequestBody user_name,
                                            @Part("authKey")RequestBody authKey,
                                            @Part("ic_card")RequestBody ic_card,
                                            @Part("user_pin") RequestBody user_pin,
                                            @Part("finger1") RequestBody finger1,
                                            @Part MultipartBody.Part emp_img);

    /**
     * Every value, including temperature and the is_pin_required flag, is sent as a string, so
     * callers format numbers and booleans themselves.
     */
    @FormUrlEncoded
    @POST("UserLog/saveFacialUserLog")
    Call<Logresponse> LOGRESPONSE_CALL(@Field("comp_id") String comp_id,
                                       @Field("authKey") String authKey,
                                       @Field("log_time") String log_time,
                                       @Field("user_id") String user_id,
                                       @Field("user_pin") String user_pin,
                                       @Field("is_pin_required") String is_pin_required,
                                       @Field("action_type") String action_type,
                                       @Field("temperature") String temperature,
                                       @Field("serial_number") String serial_number);

    /**
     * Needs only comp_id and authKey, and the response is mapped to GetFile.
     */
    @FormUrlEncoded
    @POST("UserLog/getFpDb")
    Call<GetFile> GET_FILE_CALL(@Field("comp_id") String comp_id,
                                @Field("authKey") String authKey
                            );
    /**
     * Sends comp_id, user_id and authKey, and the response is mapped to Card_delete_pojo.
     */
    @FormUrlEncoded
    @POST("UserLog/deleteCardData")
    Call<Card_delete_pojo> carddeleteservcie(@Field("comp_id") String comp_id,
                                             @Field("user_id") String user_id,
                                             @Field("authKey") String authKey
    );
    /**
     * Uploads a file as the fp_data_file part next to comp_id and authKey parts, and the part's
     * own name and filename come from the caller.
     */
    @Multipart
    @POST("UserLog/saveFpDb")
    Call<Exportfile> EXPORTFILE_CALL(@Part("comp_id") RequestBody comp_id,
                                     @Part("authKey")RequestBody authKey,
                                     @Part MultipartBody.Part fp_data_file);
}
