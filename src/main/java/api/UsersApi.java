/*
 * Retrofit interface for users, clubs, club join requests, sign-in, sign-up and password reset. It
 * mixes two return styles. Observable methods need the RxJava call adapter that ServiceFactory's
 * Rx builders add. Call methods work with either builder and need execute for a blocking call or
 * enqueue for a callback. Neither style sends anything until then.
 */
package api;

import com.syvonex.player.core.api.model.clubs.GetClubsEntity;
import com.syvonex.player.core.api.model.management.users.RequestEntity;
import com.syvonex.player.core.api.model.notifications.NotificationEntity;
import com.syvonex.player.core.api.model.password.reset.CheckResetCodeData;
import com.syvonex.player.core.api.model.password.reset.CheckResetCodeEntity;
import com.syvonex.player.core.api.model.password.reset.ResetPasswordData;
import com.syvonex.player.core.api.model.password.reset.SendEmailForResetData;
import com.syvonex.player.core.api.model.user.AuthSyvonexSdkEntity;
import com.syvonex.player.core.api.model.user.LoginData;
import com.syvonex.player.core.api.model.user.LoginFacebookData;
import com.syvonex.player.core.api.model.user.SignUpData;
import com.syvonex.player.core.api.model.user.UpdatePictureData;
import com.syvonex.player.core.api.model.user.UserEntity;
import com.syvonex.player.core.api.model.user.UserInfoEntity;
import com.syvonex.player.core.api.model.users.UsersEntity;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;
import rx.Observable;

public interface UsersApi {
    /**
     * Loads users from a URL given whole, which replaces the fixed path, and a relative URL is
     * resolved against the base URL.
     */
    @Headers("Content-Type: application/json")
    @GET
    Observable<UsersEntity> getUsersByUrl(@Url String url);

    @Headers("Content-Type: application/json")
    @GET
    Observable<GetClubsEntity> getClubsByUrl(@Url String url);

    /**
     * Posts with no body. With ServiceFactory, the Authorization header, when a token is set,
     * comes from its interceptor rather than from here.
     */
    @Headers("Content-Type: application/json")
    @POST("auth/sdk")
    Observable<AuthSyvonexSdkEntity> authSyvonexSdk();

    /**
     * Returns the raw response body with no Gson model, so the caller decides how to read it.
     */
    @Headers("Content-Type: application/json")
    @POST("users/sendResetCode")
    Observable<ResponseBody> sendResetCode(@Body SendEmailForResetData body);

    @Headers("Content-Type: application/json")
    @GET("users/me/clubs")
    Observable<GetClubsEntity> getUserClubs(@Query("offset") int offset, @Query("limit") int limit);

    /**
     * Uses the same offset and limit paging as getUserClubs, on the admin clubs path.
     */
    @Headers("Content-Type: application/json")
    @GET("users/me/admin/clubs")
    Observable<GetClubsEntity> getAdminClubs(@Query("offset") int offset, @Query("limit") int limit);

    @Headers("Content-Type: application/json")
    @GET("users/me")
    Observable<UserInfoEntity> getCurrentUser();

    @Headers("Content-Type: application/json")
    @DELETE("users/{userId}/clubs/{clubId}")
    Observable<UserEntity> removeUserFromClub(@Path("userId") String userId,
                                              @Path("clubId") String clubId);

    @Headers("Content-Type: application/json")
    @PATCH("users/me")
    Observable<UserInfoEntity> updateUserPicture(@Body UpdatePictureData body);

    @Headers("Content-Type: application/json")
    @GET("clubs/{clubId}/request")
    Call<RequestEntity> getClubRequest(@Path("clubId") String clubId, @Query("userId") String userId, @Query("status") String status);

    /**
     * The status is a path segment rather than a query, so its value becomes part of the URL after
     * the request id.
     */
    @Headers("Content-Type: application/json")
    @POST("clubs/{clubId}/request/{requestId}/{status}")
    Call<NotificationEntity> updateClubRequestStatus(@Path("clubId") String clubId, @Path("requestId") String requestId, @Path("status") String status);

    /**
     * Null clubId, joinStatus, name or sort values are left out of the query string, while limit
     * is always sent.
     */
    @Headers("Content-Type: application/json")
    @GET("users")
    Call<UsersEntity> getUsers(@Query("clubId") String clubId, @Query("joinStatus") String joinStatus, @Query("limit") int limit, @Query("name") String name, @Query("sort") String sort);

    /**
     * Takes the same filters as getUsers, but on a club-scoped admin path and as an Observable
     * instead of a Call.
     */
    @Headers("Content-Type: application/json")
    @GET("users/me/admin/clubs/{clubId}/users")
    Observable<UsersEntity> getClubUsers(@Path("clubId") String clubId, @Query("joinStatus") String joinStatus, @Query("limit") int limit, @Query("name") String name, @Query("sort") String sort);

    /**
     * The login URL is passed whole, so the caller chooses the endpoint rather than it being fixed
     * here.
     */
    @Headers("Content-Type: application/json")
    @POST
    Call<UserInfoEntity> login(@Url String url, @Body LoginData body);

    @Headers("Content-Type: application/json")
    @POST("auth/facebook/mobile")
    Call<UserInfoEntity> loginWithFacebook(@Body LoginFacebookData body);

    @Headers("Content-Type: application/json")
    @POST("users")
    Call<UserInfoEntity> signUp(@Body SignUpData body);

    @Headers("Content-Type: application/json")
    @PUT("users/resetPassword")
    Call<UserInfoEntity> resetPassword(@Body ResetPasswordData body);

    @Headers("Content-Type: application/json")
    @POST("users/checkResetCode")
    Call<CheckResetCodeEntity> checkResetCode(@Body CheckResetCodeData body);
}
