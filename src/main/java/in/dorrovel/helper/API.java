/*
 * Declares the app's REST calls for Retrofit 1 to turn into a proxy. Each method is asynchronous:
 * it returns void and passes the raw Response, or a RetrofitError, to its Callback, so callers
 * read and parse the body themselves. Methods marked FormUrlEncoded send their Field arguments as
 * a form body. Path arguments are substituted into the URL. Body arguments are serialized by the
 * adapter's converter. The proxy comes from ApiClient.getApi, whose interceptor adds the stored
 * bearer token to each request.
 */
package in.dorrovel.helper;

import in.dorrovel.model.TagListRequestBody;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

@SuppressWarnings("JavaDoc")
public interface API {

    /**
     * Email and password travel as plain form fields. The token that later requests need has to be
     * read from the response body by the caller.
     */
    @FormUrlEncoded
    @POST("/api/login")
    void login(@Field("email") String email, @Field("password") String password, Callback<Response> cb);


    /**
     * Sends the identity token from a Google sign-in as the id_token field.
     */
    @FormUrlEncoded
    @POST("/api/googleLogin")
    void googleLogin(@Field("id_token") String token, Callback<Response> cb);


    /**
     * Sends the Facebook access token as the access_token field.
     */
    @FormUrlEncoded
    @POST("/api/facebookLogin")
    void facebookLogin(@Field("access_token") String token, Callback<Response> cb);


    /**
     * This path sits outside the /api prefix that the other calls use.
     */
    @FormUrlEncoded
    @POST("/createUser/registration")
    void register(@Field("email") String email, @Field("password") String password, Callback<Response> cb);


    @FormUrlEncoded
    @POST("/api/forgotPassword")
    void resetPassword(@Field("email") String email, Callback<Response> cb);


    @GET("/api/profile")
    void getProfile(Callback<Response> cb);


    /**
     * Every field is sent on each call, so the caller passes current values for fields it does not
     * mean to change.
     */
    @FormUrlEncoded
    @PUT("/api/profile")
    void profile(@Field("handle") String handle, @Field("name") String name,
                 @Field("phoneNumber") String phone, @Field("profilePic") String url, Callback<Response> cb);


    /**
     * The handle becomes one URL path segment, so whatever the user typed ends up in the request
     * path.
     */
    @GET("/api/isHandleAvailable/{handle}")
    void isHandleAvailable(@Path("handle") String handle, Callback<Response> cb);


    @FormUrlEncoded
    @POST("/api/gallery")
    void postImage(@Field("restaurantId") String restaurantId, @Field("caption") String caption, @Field("url") String url, Callback<Response> cb);


    /**
     * The page number is written into the URL as a decimal path segment.
     */
    @GET("/api/gallery/{restaurantId}/{pageNumber}")
    void getEateryGallery(@Path("restaurantId") String restaurantId, @Path("pageNumber") int pageNumber, Callback<Response> cb);


    @GET("/api/reviewRestaurant/{restaurantId}/{page}")
    void getReviews(@Path("restaurantId") String restaurantId, @Path("page") int page, Callback<Response> cb);


    /**
     * The float score is form-encoded as its string form, for example 4.5 becomes "4.5".
     */
    @FormUrlEncoded
    @POST("/api/reviewRestaurant")
    void reviewRestaurant(@Field("restaurantId") String restaurantId, @Field("dorrovelScore") float dorrovelScore, @Field("reviewText") String text, Callback<Response> cb);


    /**
     * No FormUrlEncoded here. The tag list goes as a request body serialized by the adapter's
     * converter, which is the default one because ApiClient sets none.
     */
    @POST("/api/userStoryList")
    void userStoryList(@Body TagListRequestBody tags, Callback<Response> cb);


    @POST("/api/userRestaurants")
    void eateries(@Body TagListRequestBody tags, Callback<Response> cb);


    @FormUrlEncoded
    @POST("/api/commentStory")
    void commentOnStory(@Field("storyId") String storyId, @Field("commentText") String text, Callback<Response> cb);


    @GET("/api/commentStory/{storyId}/{page}")
    void getComments(@Path("storyId") String storyId, @Path("page") int page, Callback<Response> cb);


    @FormUrlEncoded
    @POST("/api/upvoteComment")
    void upvoteComment(@Field("commentId") String commentId, Callback<Response> cb);


    @FormUrlEncoded
    @POST("/api/downvoteComment")
    void downvoteComment(@Field("commentId") String commentId, Callback<Response> cb);

    @GET("/api/userRestaurant/{id}")
    void getSingleEatery(@Path("id") String eateryId, Callback<Response> cb);


    @GET("/api/userStory/{id}")
    void getSingleStory(@Path("id") String storyId, Callback<Response> cb);


    /**
     * likeStory and unlikeStory differ only in path. The caller decides which one to send from the
     * story's current like state.
     */
    @FormUrlEncoded
    @POST("/api/likeStory")
    void likeStory(@Field("storyId") String id, Callback<Response> cb);


    @FormUrlEncoded
    @POST("/api/unlikeStory")
    void unlikeStory(@Field("storyId") String id, Callback<Response> cb);


    /**
     * The liked-items lists (stories, restaurants, top food) take only a page number and no user
     * id. The server identifies the user from the Authorization header.
     */
    @GET("/api/storyLikes/{page}")
    void favUserStoryList(@Path("page") int page, Callback<Response> cb);


    @GET("/api/restaurantLikes/{page}")
    void favEateries(@Path("page") int page, Callback<Response> cb);


    /**
     * The search text is put in the path instead of a query parameter.
     */
    @GET("/api/search/{query}")
    void search(@Path("query") String query, Callback<Response> cb);


    /**
     * Sends the chosen option's id together with its poll's id.
     */
    @FormUrlEncoded
    @POST("/api/answer")
    void answerPoll(@Field("pollId") String pollId, @Field("optionId") String optionId, Callback<Response> cb);


    @POST("/api/userTopFood")
    void topFoodList(@Body TagListRequestBody tags, Callback<Response> cb);


    @FormUrlEncoded
    @POST("/api/liketopFood")
    void likeTopFood(@Field("topFoodId") String topFoodId, Callback<Response> cb);


    /**
     * Rates a top-food item with the same float dorrovelScore field that reviewRestaurant sends.
     */
    @FormUrlEncoded
    @POST("/api/dorrovelScoreTopFood")
    void rateTopFood(@Field("topFoodId") String topFoodId, @Field("dorrovelScore") float dorrovelScore, Callback<Response> cb);


    @FormUrlEncoded
    @POST("/api/unliketopFood")
    void unlikeTopFood(@Field("topFoodId") String topFoodId, Callback<Response> cb);


    @FormUrlEncoded
    @POST("/api/likeRestaurants")
    void likeRestaurant(@Field("restaurantId") String restaurantId, Callback<Response> cb);


    @FormUrlEncoded
    @POST("/api/unlikeRestaurants")
    void unlikeRestaurant(@Field("restaurantId") String restaurantId, Callback<Response> cb);


    @GET("/api/topFoodLikes/{page}")
    void favTopFoodList(@Path("page") int page, Callback<Response> cb);
}
