/*
 * Backs a paged gallery with one page per image URL. instantiateItem inflates a row layout, loads
 * the URL at that position into its ImageView through ContentActions, adds the page to the
 * container and returns the page view itself as its key. isViewFromObject matches on that
 * identity, and destroyItem removes the same view. The constructor casts the context to Activity,
 * so any other context throws ClassCastException.
 */
package in.dorrovel.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import in.dorrovel.R;
import in.dorrovel.helper.ContentActions;

import java.util.ArrayList;

public class MenuGalleryAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<String> imageUrls;
    private Activity activity;
    private ContentActions imageHelper;

    /**
     * The list is kept by reference, so getCount follows later changes to it once the pager is
     * told the data changed.
     */
    public MenuGalleryAdapter(Context context, ArrayList<String> imageUrls) {
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageUrls = imageUrls;
        activity = (Activity) this.context;
        imageHelper = new ContentActions();
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself is the key returned by instantiateItem.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflating with attachToRoot false lets the addView call below attach the page exactly
        // once.
        View itemView = inflater.inflate(R.layout.row_menu_gallery, container, false);

        ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView);

        imageHelper.loadImage(context, imageUrls.get(position), imageView);

        container.addView(itemView);

        return itemView;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key is the page view returned by instantiateItem, so it can be cast and removed
        // directly.
        container.removeView((View) object);
    }

}
