/*
 * Supplies the pages of a ViewPager photo gallery, with one zoomable image and a caption per
 * Gallery entry. instantiateItem inflates a page, then bindViews stores that page's views in
 * adapter fields, and bindGallery fills exactly those fields, so the two must run in that order
 * for each page. The inflated root is both added to the container and returned as the page key,
 * which isViewFromObject and destroyItem rely on.
 */
package in.dorrovel.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import in.dorrovel.R;
import in.dorrovel.helper.ContentActions;
import in.dorrovel.helper.DorrovelLog;
import in.dorrovel.model.Gallery;

import java.util.ArrayList;

public class GalleryPagerAdapter2 extends PagerAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<Gallery> galleries;
    /**
     * Hold the views of the page most recently instantiated; each instantiateItem call overwrites
     * them.
     */
    private ImageViewTouch photoView;
    private TextView nameText,handleText;
    private ContentActions imageLoader;

    public GalleryPagerAdapter2(Context context, ArrayList<Gallery> galleries) {
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.galleries = galleries;
        imageLoader = new ContentActions();
    }

    @Override
    public int getCount() {
        return galleries.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated root as the page key, so an identity check matches
        // a page to its view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = inflater.inflate(R.layout.photo_galaery, container, false);
        bindViews(itemView);
        DorrovelLog.logInfo("Gallery",galleries.get(position).toString());
        bindGallery(galleries.get(position));
        container.addView(itemView);
        return itemView;
    }

    private void bindViews(View itemView){
        photoView = (ImageViewTouch)itemView.findViewById(R.id.imageView);
        // FIT_TO_SCREEN scales each photo to fit the page before the user zooms.
        photoView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        nameText = (TextView) itemView.findViewById(R.id.tvName);
        handleText = (TextView) itemView.findViewById(R.id.tvHandle);
    }

    private void bindGallery(Gallery gallery) {
        imageLoader.loadImage(context,gallery.url,photoView);
        // Credits take precedence over the poster. Non-empty credits show as "Source: " plus the
        // credits and leave the handle text untouched. Only when there are no credits and a poster
        // exists are the name and "@handle" shown; with neither, both texts keep their layout
        // values.
        if(!TextUtils.isEmpty(gallery.credits)){
            nameText.setText("Source: "+gallery.credits);
        }else if(gallery.postedBy!=null){
            nameText.setText(gallery.name);
            handleText.setText("@"+gallery.postedBy.handle);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the root view returned from instantiateItem, so removing it drops the
        // whole page.
        container.removeView((View) object);
    }
}
