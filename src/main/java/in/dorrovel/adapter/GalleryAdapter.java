/*
 * Shows a short strip of a restaurant's gallery: up to five thumbnails followed by one "show more"
 * card, all inflated from row_eatery_gallery. A thumbnail tap opens PhotoGalleryActivity at that
 * position with the gallery list and restaurant id. The more button opens
 * PhotoThumbGalleryActivity with the same list. The context must be an Activity, because the
 * constructor casts it so the transition animations can be set.
 */
package in.dorrovel.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import in.dorrovel.R;
import in.dorrovel.activity.PhotoGalleryActivity;
import in.dorrovel.activity.PhotoThumbGalleryActivity;
import in.dorrovel.helper.ContentActions;
import in.dorrovel.model.Gallery;

import java.util.ArrayList;

public class GalleryAdapter extends RecyclerView.Adapter {
    LayoutInflater inflater;
    private Context context;
    private Activity activity;
    private ArrayList<Gallery> galleries;
    private String restaurantId;
    private ContentActions actionHelper;

    public GalleryAdapter(Context context, ArrayList<Gallery> galleries, String restaurantId) {
        this.context = context;
        this.galleries = galleries;
        inflater = LayoutInflater.from(this.context);
        activity = (Activity) this.context;
        this.restaurantId = restaurantId;
        actionHelper = new ContentActions();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGalleryViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((GalleryViewHolder) holder, position);
    }

    public GalleryViewHolder createGalleryViewHolder(ViewGroup parent, int viewType) {
        return new GalleryViewHolder(createItemView(R.layout.row_eatery_gallery,parent));
    }

    public void bindItem(GalleryViewHolder holder, final int position) {

        // The last item is the "show more" card instead of a photo
        boolean isPhoto = position < getItemCount()-1;

        // Every row contains both the photo and the more card, and only one is made visible, so a
        // recycled holder switches cleanly between the two.
        holder.photoImage.setVisibility(isPhoto ? View.VISIBLE : View.GONE);
        holder.moreCard.setVisibility(isPhoto ? View.GONE : View.VISIBLE);

        if(isPhoto) {
            actionHelper.loadThumbnail(context, galleries.get(position).url, holder.photoImage);
            holder.photoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent photoIntent = new Intent(context, PhotoGalleryActivity.class);
                    photoIntent.putExtra("restaurantId", restaurantId);
                    // An ArrayList goes through the Serializable overload, so Gallery entries must
                    // be serializable. The full list is sent, not only the five shown, along with
                    // the tapped position so the viewer starts there.
                    photoIntent.putExtra("imageUrl", galleries);
                    photoIntent.putExtra("position", position);
                    context.startActivity(photoIntent);
                    activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                }
            });
        }else{
            // Only the more button, not the whole card, carries the listener.
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent thumbIntent = new Intent(context, PhotoThumbGalleryActivity.class);
                    thumbIntent.putExtra("restaurantId", restaurantId);
                    // The list goes under "gallery" here, while the photo viewer receives it as
                    // "imageUrl".
                    thumbIntent.putExtra("gallery", galleries);
                    context.startActivity(thumbIntent);
                    activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                }
            });
        }
    }

    // At most five photos plus the trailing "show more" card
    @Override
    public int getItemCount() {
        // Eight photos give 6 items (five photos and the card), three give 4, and an empty list
        // gives 1, just the card.
        return galleries.size() > 5 ? 6 : galleries.size()+1;
    }

    /**
     * Holds the views of both variants, since every row inflates the same layout.
     */
    public class GalleryViewHolder extends RecyclerView.ViewHolder{


        private ImageView photoImage;
        private Button moreButton;
        private CardView moreCard;

        public GalleryViewHolder(View view) {
            super(view);
            photoImage = (ImageView) view.findViewById(R.id.ivMenu);
            moreButton = (Button) view.findViewById(R.id.bShowMore);
            moreCard = (CardView) view.findViewById(R.id.bCardMore);
        }
    }


    private View createItemView(int layoutId, ViewGroup parent) {
        return inflater.inflate(layoutId, parent, false);
    }
}
