/*
 * Sends like, unlike and vote requests for top foods, stories, eateries, comments and reviews
 * through ApiClient, and loads Cloudinary fetch URLs into image views with Ion. Each request gets
 * an anonymous Retrofit Callback. On success it changes the caller's model object in place and
 * then tells the caller's ActionCallback, or, for some story and eatery actions called from their
 * single-item activity, updates that activity directly. Like and unlike change the count by one
 * locally, while votes take both counts from the server's reply. Every failure parses the error
 * body as ErrorResponse and tries to show its message as a toast.
 */
package in.dorrovel.helper;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloudinary.Transformation;

import in.dorrovel.DorrovelApplication;
import in.dorrovel.R;
import in.dorrovel.activity.SingleEateryActivity;
import in.dorrovel.activity.SingleStoryActivity;
import in.dorrovel.model.Comment;
import in.dorrovel.model.Eatery;
import in.dorrovel.model.ErrorResponse;
import in.dorrovel.model.FavEateryModel;
import in.dorrovel.model.FavTopFoodModel;
import in.dorrovel.model.Review;
import in.dorrovel.model.Story;
import in.dorrovel.model.TopFood;
import in.dorrovel.model.VoteCommentResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Any instance, from either constructor, can run every action, since each method takes the Context
 * it needs as a parameter.
 */
public class ContentActions {
    public Context context;

    public ContentActions(Context context) {
        this.context = context;
    }

    public ContentActions() {

    }

    public void likeTopFood(final Context context, final TopFood topFood,
                            final TextView likeTextView, final int position, final ActionCallback callback) {
        // Only the item id is sent and the result arrives later through this callback, so the
        // TopFood changes after likeTopFood has returned; callers should read likesCount and
        // isLikedByMe once onDone fires.
        ApiClient.getApi().likeTopFood(topFood._id, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {

                // The try block keeps an exception from the model update or from the caller's
                // onDone from escaping into Retrofit; it is only printed.
                try {
                    // The count moves by one locally because the success body is not parsed.
                    topFood.likesCount++;
                    topFood.isLikedByMe = true;

                    // The callback is optional: with null the model still changes but nothing is
                    // notified.
                    if (callback != null) {
                        callback.onDone();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                try {
                    // Any exception while reading the error body, parsing it or reading message
                    // lands in the catch below, which only prints it, so no toast appears and the
                    // model is left as it was.
                    ErrorResponse errorResponse = JsonHelper.fromJson(ResponseUtils.bodyToString(error.getResponse()),
                            ErrorResponse.class);
                    new AlertHelper().showToast(errorResponse.message, context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    public void likeStory(final Context context, final Story story,
                          final TextView likeTextView, final int position, final ActionCallback callback) {
        ApiClient.getApi().likeStory(story._id, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {

                try {
                    // Each success adds one without checking isLikedByMe first, so a story at 7
                    // likes reads 8 afterwards.
                    story.likesCount++;
                    story.isLikedByMe = true;

                    // The context decides who is told: inside SingleStoryActivity that activity's
                    // updateLikeButton runs and the callback is skipped even when given; in any
                    // other context the callback runs if it is not null.
                    if (callback != null && !(context instanceof SingleStoryActivity)) {
                        callback.onDone();
                    }

                    if (context instanceof SingleStoryActivity) {
                        ((SingleStoryActivity) context).updateLikeButton(story, true);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                try {
                    // Same error handling as in likeTopFood.
                    ErrorResponse errorResponse = JsonHelper.fromJson(ResponseUtils.bodyToString(error.getResponse()),
                            ErrorResponse.class);
                    new AlertHelper().showToast(errorResponse.message, context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Likes an eatery. The rule for callback versus activity update matches likeStory, with
     * SingleEateryActivity.updateLikes in place of updateLikeButton.
     */
    public void likeRestaurant(final Context context, final Eatery eatery,
                               final TextView likeTextView, final int position, final ActionCallback callback) {
        ApiClient.getApi().likeRestaurant(eatery._id, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {

                try {
                    // The eatery is updated before the callback or the activity is reached, so
                    // both see the new state; an eatery at 12 likes shows 13.
                    eatery.likesCount++;
                    eatery.isLikedByMe = true;

                    if (callback != null && !(context instanceof SingleEateryActivity)) {
                        callback.onDone();
                    }
                    // updateLikes gets an eatery that already carries its raised count and set
                    // flag.
                    if (context instanceof SingleEateryActivity) {
                        ((SingleEateryActivity) context).updateLikes(eatery, true);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                try {
                    ErrorResponse errorResponse = JsonHelper.fromJson(ResponseUtils.bodyToString(error.getResponse()),
                            ErrorResponse.class);
                    new AlertHelper().showToast(errorResponse.message, context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Unlikes a top food, the reverse of likeTopFood: the count drops by one and the flag is
     * cleared.
     */
    public void unlikeTopFood(final Context context, final TopFood topFood,
                              final TextView likeTextView, final int position, final ActionCallback callback) {
        ApiClient.getApi().unlikeTopFood(topFood._id, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {

                try {
                    // A top food at 5 likes drops to 4; no lower bound is applied, so the value
                    // follows whatever count the object held.
                    topFood.likesCount--;
                    topFood.isLikedByMe = false;
                    if (callback != null) {
                        callback.onDone();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                try {
                    ErrorResponse errorResponse = JsonHelper.fromJson(ResponseUtils.bodyToString(error.getResponse()),
                            ErrorResponse.class);
                    new AlertHelper().showToast(errorResponse.message, context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Unlikes a story. The rule for callback versus activity matches likeStory.
     */
    public void unlikeStory(final Context context, final Story story,
                            final TextView likeTextView, final int position, final ActionCallback callback) {
        ApiClient.getApi().unlikeStory(story._id, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {

                try {
                    // The count and flag change before anyone is told, so the story handed to
                    // updateLikeButton already carries the lowered count and cleared flag.
                    story.likesCount--;
                    story.isLikedByMe = false;

                    if (callback != null && !(context instanceof SingleStoryActivity)) {
                        callback.onDone();
                    }

                    if (context instanceof SingleStoryActivity) {
                        ((SingleStoryActivity) context).updateLikeButton(story, true);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                try {
                    ErrorResponse errorResponse = JsonHelper.fromJson(ResponseUtils.bodyToString(error.getResponse()),
                            ErrorResponse.class);
                    new AlertHelper().showToast(errorResponse.message, context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Unlikes an eatery. The rule for callback versus activity matches likeRestaurant.
     */
    public void unlikeRestaurant(final Context context, final Eatery eatery,
                                 final TextView likeTextView, final int position, final ActionCallback callback) {
        ApiClient.getApi().unlikeRestaurant(eatery._id, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {

                try {
                    // As in unlikeStory, the lowered count and cleared flag are set before the
                    // callback or updateLikes sees the eatery.
                    eatery.likesCount--;
                    eatery.isLikedByMe = false;
                    if (callback != null && !(context instanceof SingleEateryActivity)) {
                        callback.onDone();
                    }
                    if (context instanceof SingleEateryActivity) {
                        ((SingleEateryActivity) context).updateLikes(eatery, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                try {
                    ErrorResponse errorResponse = JsonHelper.fromJson(ResponseUtils.bodyToString(error.getResponse()),
                            ErrorResponse.class);
                    new AlertHelper().showToast(errorResponse.message, context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * With the fetch type, the given id is a remote image address that Cloudinary downloads
     * itself; the limit crop shrinks the image to fit within 400 by 400, keeps its proportions and
     * never enlarges it.
     */
    public void loadImage(Context context, String imageId, ImageView imageView) {
        String url = DorrovelApplication.cloudinary.url()
                .transformation(new Transformation().width(400).height(400).crop("limit"))
                .type("fetch")
                .generate(imageId);
        // Ion downloads the resulting URL into the view without a fade and shows the same loading
        // drawable while waiting and if the load fails.
        com.koushikdutta.ion.Ion.with(context)
                .load(url).withBitmap().fadeIn(false).smartSize(true).placeholder(R.drawable.placeholer_loading_2).error(R.drawable.placeholer_loading_2)
                .intoImageView(imageView);
    }

    /**
     * Logs the thumbnail URL, then builds it again with the same arguments for loading, so the
     * logged URL is the one requested: width 150 with Cloudinary's thumb crop.
     */
    public void loadThumbnail(Context context, String imageId, ImageView imageView) {
        DorrovelLog.logInfo("Image", DorrovelApplication.cloudinary.url()
                .transformation(new Transformation().width(150).crop("thumb"))
                .type("fetch").generate(imageId));
        com.koushikdutta.ion.Ion.with(context)
                .load(DorrovelApplication.cloudinary.url()
                .transformation(new Transformation().width(150).crop("thumb"))
                .type("fetch").generate(imageId)).withBitmap().fadeIn(false).smartSize(true).placeholder(R.drawable.similar_palceholder)
                .error(R.drawable.similar_palceholder).intoImageView(imageView);
    }

    /**
     * Width is capped at 300 with the limit crop, so narrower images keep their size; unlike the
     * other loaders it does not call fadeIn(false), and it shows the large profile drawable while
     * loading and on error.
     */
    public void loadProfileImage(Context context, boolean placeholder, String imageId, ImageView imageView) {
        DorrovelLog.logInfo("Image", DorrovelApplication.cloudinary.url()
                .transformation(new Transformation().width(300).crop("limit"))
                .type("fetch").generate(imageId));
        com.koushikdutta.ion.Ion.with(context)
                .load(DorrovelApplication.cloudinary.url()
                .transformation(new Transformation().width(300).crop("limit"))
                .type("fetch").generate(imageId)).withBitmap().smartSize(true).placeholder(R.drawable.profile_large).error(R.drawable.profile_large).intoImageView(imageView);
    }

    /**
     * Sends the same unlike request as unlikeTopFood for a FavTopFoodModel, then notifies only the
     * callback, with no activity check.
     */
    public void unlikeFavTopFood(final Context context, final FavTopFoodModel topFood,
                                 final TextView likeTextView, final int position, final ActionCallback callback) {
        ApiClient.getApi().unlikeTopFood(topFood._id, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {

                try {
                    topFood.likesCount--;
                    topFood.isLikedByMe = false;
                    if (callback != null) {
                        callback.onDone();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                try {
                    ErrorResponse errorResponse = JsonHelper.fromJson(ResponseUtils.bodyToString(error.getResponse()),
                            ErrorResponse.class);
                    new AlertHelper().showToast(errorResponse.message, context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Uses the same endpoint as unlikeStory, but the callback is told even when the context is
     * SingleStoryActivity, and updateLikeButton is never called.
     */
    public void unlikeFavStory(final Context context, final Story story,
                               final TextView likeTextView, final int position, final ActionCallback callback) {
        ApiClient.getApi().unlikeStory(story._id, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {

                try {
                    story.likesCount--;
                    story.isLikedByMe = false;

                    if (callback != null) {
                        callback.onDone();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                try {
                    ErrorResponse errorResponse = JsonHelper.fromJson(ResponseUtils.bodyToString(error.getResponse()),
                            ErrorResponse.class);
                    new AlertHelper().showToast(errorResponse.message, context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the same unlike request as unlikeRestaurant for a FavEateryModel; only the callback is
     * notified, whatever the context.
     */
    public void unlikeFavRestaurant(final Context context, final FavEateryModel eatery,
                                    final TextView likeTextView, final int position, final ActionCallback callback) {
        ApiClient.getApi().unlikeRestaurant(eatery._id, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {

                try {
                    eatery.likesCount--;
                    eatery.isLikedByMe = false;
                    if (callback != null) {
                        callback.onDone();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                try {
                    ErrorResponse errorResponse = JsonHelper.fromJson(ResponseUtils.bodyToString(error.getResponse()),
                            ErrorResponse.class);
                    new AlertHelper().showToast(errorResponse.message, context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Votes are not counted locally: the reply body is parsed as VoteCommentResponse and its doc
     * replaces both counts. A reply with 3 upvotes and 1 downvote sets the comment to 3 and 1,
     * whatever it held before.
     */
    public void upvoteComment(final Context context, final Comment comment, final ActionCallback callback) {
        ApiClient.getApi().upvoteComment(comment._id, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {

                VoteCommentResponse voteResponse = JsonHelper.fromJson(ResponseUtils.bodyToString(response),
                        VoteCommentResponse.class);

                comment.upvotes = voteResponse.doc.upvotes;
                comment.downvotes = voteResponse.doc.downvotes;

                if (callback != null) {
                    callback.onDone();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                try {
                    ErrorResponse errorResponse = JsonHelper.fromJson(ResponseUtils.bodyToString(error.getResponse()),
                            ErrorResponse.class);
                    new AlertHelper().showToast(errorResponse.message, context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Downvotes a comment. Both counts are taken from the server's doc, as in upvoteComment.
     */
    public void downvoteComment(final Context context, final Comment comment, final ActionCallback callback) {
        ApiClient.getApi().downvoteComment(comment._id, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {

                // If parsing or reading doc throws, the catch only prints it and the callback is
                // not called.
                try {
                    VoteCommentResponse voteResponse = JsonHelper.fromJson(ResponseUtils.bodyToString(response),
                            VoteCommentResponse.class);

                    comment.upvotes = voteResponse.doc.upvotes;
                    comment.downvotes = voteResponse.doc.downvotes;

                    if (callback != null) {
                        callback.onDone();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                try {
                    ErrorResponse errorResponse = JsonHelper.fromJson(ResponseUtils.bodyToString(error.getResponse()),
                            ErrorResponse.class);
                    new AlertHelper().showToast(errorResponse.message, context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reviews go through the comment vote endpoints with the review's id, and the reply is read
     * with the same VoteCommentResponse shape to set both counts.
     */
    public void upvoteReview(final Context context, final Review review, final ActionCallback callback) {
        ApiClient.getApi().upvoteComment(review._id, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                VoteCommentResponse voteResponse = JsonHelper.fromJson(ResponseUtils.bodyToString(response),
                        VoteCommentResponse.class);

                review.upvotes = voteResponse.doc.upvotes;
                review.downvotes = voteResponse.doc.downvotes;

                if (callback != null) {
                    callback.onDone();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                try {
                    ErrorResponse errorResponse = JsonHelper.fromJson(ResponseUtils.bodyToString(error.getResponse()),
                            ErrorResponse.class);
                    new AlertHelper().showToast(errorResponse.message, context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Mirrors upvoteReview with the downvote endpoint; a throw while parsing is caught and
     * printed, and the callback is then skipped.
     */
    public void downvoteReview(final Context context, final Review review, final ActionCallback callback) {
        ApiClient.getApi().downvoteComment(review._id, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {

                try {
                    VoteCommentResponse voteResponse = JsonHelper.fromJson(ResponseUtils.bodyToString(response),
                            VoteCommentResponse.class);

                    review.upvotes = voteResponse.doc.upvotes;
                    review.downvotes = voteResponse.doc.downvotes;

                    if (callback != null) {
                        callback.onDone();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                try {
                    ErrorResponse errorResponse = JsonHelper.fromJson(ResponseUtils.bodyToString(error.getResponse()),
                            ErrorResponse.class);
                    new AlertHelper().showToast(errorResponse.message, context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Called only after a request succeeds and the model has been updated; on failure it is never
     * called and the code only tries to show a toast.
     */
    public static interface ActionCallback {
        void onDone();

    }
}
