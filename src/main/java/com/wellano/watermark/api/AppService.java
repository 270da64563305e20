package com.wellano.watermark.api;

import com.wellano.watermark.bean.RepairBody;
import com.wellano.watermark.bean.RepairResponse;
import com.wellano.watermark.bean.RequestCardBody;
import com.wellano.watermark.bean.UseCardResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * The backend's card quota and feedback calls, and the image repair call, for Retrofit with the
 * Gson converter. Callers pick the host through the Retrofit base URL.
 */
public interface AppService {

    /**
     * The user's card: how many uses it allows and how many are spent. The token travels in a
     * header, not in the URL.
     */
    @GET("card/num")
    Call<RequestCardBody> getCardNum(@Header("token") String token);

    /**
     * Spends one use of card id.
     */
    @FormUrlEncoded
    @POST("card/use")
    Call<UseCardResponse> postUseCardNum(@Field("token") String token,
                                         @Field("versionName") String versionName,
                                         @Field("channelNumber") String channelNumber,
                                         @Field("id") int id);

    /**
     * Fills the masked area of the picture; the answer names where the result can be fetched.
     */
    @POST("repair")
    Call<RepairResponse> toRepair(@Body RepairBody body);

    /**
     * Records a complaint or suggestion with a way to reach the user.
     */
    @FormUrlEncoded
    @POST("feedback")
    Call<UseCardResponse> postFeedback(@Field("token") String token,
                                       @Field("content") String content,
                                       @Field("contact") String contact);
}
