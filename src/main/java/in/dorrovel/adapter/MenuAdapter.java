/*
 * Lists menu card thumbnails from strings that loadThumbnail loads as images. A tap opens
 * MenuGalleryActivity with the whole list, the eatery's phone numbers, its latitude and longitude,
 * and restaurantName. The phone numbers and coordinates are read from SingleEateryActivity, so the
 * adapter works only when that activity hosts it.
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
import in.dorrovel.activity.MenuGalleryActivity;
import in.dorrovel.activity.SingleEateryActivity;
import in.dorrovel.helper.ContentActions;

import java.util.ArrayList;

public class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    LayoutInflater inflater;
    /**
     * Set by the caller after construction; it is sent as null if never set.
     */
    public String restaurantName;
    private Context context;
    private Activity activity;
    private ArrayList<String> menuItems;
    private ContentActions actionHelper;

    public MenuAdapter(Context context, ArrayList<String> menuItems) {
        this.context = context;
        // The cast requires an Activity here, and a tap later also requires it to be a
        // SingleEateryActivity.
        activity = (Activity) this.context;
        this.menuItems = menuItems;
        inflater = LayoutInflater.from(context);
        actionHelper = new ContentActions();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MenuViewHolder(createItemView(R.layout.row_menucard_image,parent));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        actionHelper.loadThumbnail(context, menuItems.get(position), ((MenuViewHolder) holder).menuImage);
        ((MenuViewHolder) holder).menuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent imageIntent = new Intent(context, MenuGalleryActivity.class);
                // The extras are read when tapped, so the eatery's contact numbers and coordinates
                // at that moment are sent, not those at bind time.
                imageIntent.putStringArrayListExtra("menuList", menuItems);
                imageIntent.putStringArrayListExtra("phone",
                        ((SingleEateryActivity) context).eatery.contactNumbers);
                imageIntent.putExtra("restaurantName", restaurantName);
                imageIntent.putExtra("latitude",
                        ((SingleEateryActivity) context).eatery.latitude);
                imageIntent.putExtra("longitude",
                        ((SingleEateryActivity) context).eatery.longitude);
                context.startActivity(imageIntent);
                // Runs right after startActivity so the custom slide animation replaces the
                // default transition.
                activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            }
        });
    }

    @Override
    public int getItemCount() {
        return menuItems.size();
    }

    private class MenuViewHolder extends RecyclerView.ViewHolder{

        private ImageView menuImage;

        public MenuViewHolder(View view) {
            super(view);
            menuImage = (ImageView) view.findViewById(R.id.ivMenu);
        }
    }


    private View createItemView(int layoutId, ViewGroup parent) {
        return inflater.inflate(layoutId, parent, false);
    }
}
