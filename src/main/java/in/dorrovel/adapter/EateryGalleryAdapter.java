/*
 * Shows a restaurant's gallery images as thumbnails in a RecyclerView and, on a tap, opens the
 * full-screen photo gallery at the tapped image. Each row holds one ImageView. Binding a row loads
 * its thumbnail through ContentActions and attaches a click listener that starts
 * PhotoGalleryActivity with the restaurant id, the whole gallery list and the row position. The
 * context passed in must be an Activity, because it is cast once in the constructor and later used
 * for the transition animation.
 */
package in.dorrovel.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import in.dorrovel.R;
import in.dorrovel.activity.PhotoGalleryActivity;
import in.dorrovel.helper.ContentActions;
import in.dorrovel.model.Gallery;

import java.util.ArrayList;

public class EateryGalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    LayoutInflater inflater;
    private ArrayList<Gallery> galleries;
    private Activity activity;
    private ContentActions imageLoader;
    private String restaurantId;

    public EateryGalleryAdapter(Context context, ArrayList<Gallery> galleries,String restaurantId) {
        this.context = context;
        this.galleries = galleries;
        inflater =  LayoutInflater.from(context);
        // Cast up front so overridePendingTransition can be called after launching the gallery; a
        // context that is not an Activity fails here with a ClassCastException.
        activity = (Activity) this.context;
        this.restaurantId = restaurantId;
        imageLoader = new ContentActions();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new GalleryViewHolder(inflateView(R.layout.row_eatery_gallery, viewGroup));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        imageLoader.loadThumbnail(context,galleries.get(position).url, ((GalleryViewHolder)viewHolder).menuImage);
        ((GalleryViewHolder)viewHolder).menuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PhotoGalleryActivity.class);
                intent.putExtra("restaurantId",restaurantId);
                // The full list travels as a Serializable extra under this key, so the gallery
                // screen can page through every image, not only the tapped one.
                intent.putExtra("imageUrl",galleries);
                // Together with the list, the position lets the gallery open on the tapped image;
                // for example, tapping the third thumbnail sends 2.
                intent.putExtra("position",position);
                context.startActivity(intent);
                activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            }
        });
    }


    @Override
    public int getItemCount() {
        return galleries.size();
    }

    private View inflateView(int layoutId, ViewGroup viewGroup) {
        return inflater.inflate(layoutId, viewGroup, false);
    }

    private class GalleryViewHolder extends RecyclerView.ViewHolder {
        private ImageView menuImage;
        public GalleryViewHolder(View itemView) {
            super(itemView);
            menuImage = (ImageView) itemView.findViewById(R.id.ivMenu);
        }
    }
}
