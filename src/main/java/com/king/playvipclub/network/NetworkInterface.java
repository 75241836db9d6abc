/*
 * Declares the backend pages as Retrofit calls. POST calls are form-encoded, so each @Field
 * becomes one name=value pair in the body, and the backend sees the field names, not the Java
 * parameter names: add_Wallet sends mob as "mobile" and mt as "amount".
 */
package com.king.playvipclub.network;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.king.playvipclub.model.Add_wallet_Amount;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface NetworkInterface {
    @GET("settings.php")
    Call<JsonObject> settings();

    @GET("upi_token.php")
    Call<JsonObject> upiToken();

    /**
     * The query is fixed in the path, so qr and upiID reach the same page with different get
     * values.
     */
    @GET("apk_file_update.php?get=qr")
    Call<JsonArray> qr();

    @GET("apk_file_update.php?get=upi_id")
    Call<JsonArray> upiID();

    @FormUrlEncoded
    @POST("create_order.php")
    Call<JsonObject> createOrder(@Field("user_id") String id, @Field("amount") String amount, @Field("type") String type);

    @FormUrlEncoded
    @POST("gateway_status.php")
    Call<ResponseBody> getGateway2Status(@Field("order_id") String orderId, @Field("type") String type);

    @FormUrlEncoded
    @POST("register.php")
    Call<Add_wallet_Amount> add_Wallet(@Field("date") String date, @Field("id") String id, @Field("name") String nme,
                                       @Field("mobile") String mob, @Field("amount") String mt, @Field("time") String time,
                                       @Field("order_id") String orderId);
}
