/*
 * Feeds a ViewPager one zoomable page per image URL. instantiateItem inflates a page, loads its
 * image through ContentActions and adds it to the container. destroyItem casts the key back to
 * that view and removes it, so the two calls must keep returning and receiving the same view.
 */
package in.dorrovel.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import in.dorrovel.R;
import in.dorrovel.helper.ContentActions;

import java.util.ArrayList;

public class GalleryPagerAdapter extends PagerAdapter {

    private ArrayList<String> images;
    private LayoutInflater inflater;
    private Context context;
    private ContentActions helper;

    public GalleryPagerAdapter(Context context, ArrayList<String> images) {
        this.context = context;
        // The inflater is fetched as a system service from the context given here.
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.images = images;
        helper = new ContentActions();
    }

    /**
     * The page view itself is the key returned by instantiateItem.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // attachToRoot is false because the page is added to the container explicitly below.
        View itemView = inflater.inflate(R.layout.row_menu_gallery, container, false);

        ImageViewTouch imgDisplay = (ImageViewTouch) itemView.findViewById(R.id.imageView);
        // Sets fit-to-screen display, so each image starts scaled to the screen before any zoom.
        imgDisplay.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

        helper.loadImage(context, images.get(position), imgDisplay);

        // The page must be in the container before it is returned; destroyItem later removes this
        // same view.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
