/*
 * Each method returns a retrofit2 Call that does nothing until the caller runs it with execute or
 * enqueue. All three answer with Void, so only the response status carries the result.
 */
package api;

import com.syvonex.player.core.api.model.user.DeviceToken;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * The signed-in user's push (FCM) device tokens.
 */
public interface TestPushApi {

    @Headers("Content-Type: application/json")
    @POST("users/me/devices")
    Call<Void> registerToken(@Body DeviceToken deviceToken);

    /**
     * Replaces the stored oldToken with the given device token.
     */
    @Headers("Content-Type: application/json")
    @PUT("users/me/devices/{oldToken}")
    Call<Void> replaceToken(@Path("oldToken") String oldToken, @Body DeviceToken deviceToken);

    /**
     * The token to remove goes in the path; no body is sent.
     */
    @Headers("Content-Type: application/json")
    @DELETE("users/me/devices/{token}")
    Call<Void> deleteToken(@Path("token") String token);
}
