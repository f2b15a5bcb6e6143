/*
 * Fills the navigation drawer list with one row per DrawerItem, showing an icon and a label, and
 * reuses row views through a holder kept in each view's tag. Profile entries load their picture
 * through ContentActions from mImageSrc. All other entries set the drawable resource mImgSrc.
 */
package in.dorrovel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.dorrovel.R;
import in.dorrovel.helper.ContentActions;
import in.dorrovel.model.DrawerItem;

import java.util.ArrayList;

public class DrawerAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<DrawerItem> drawerItems;
    private ContentActions actionHelper;

    public DrawerAdapter(Context context, ArrayList<DrawerItem> drawerItems) {
        this.context = context;
        this.drawerItems = drawerItems;
        inflater = LayoutInflater.from(context);
        actionHelper = new ContentActions();
    }


    @Override
    public int getCount() {
        return drawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return drawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DrawerViewHolder drawerViewHolder;
        // A new row is inflated only when no recycled view is given, and its holder is stored as
        // the view's tag so later reuse skips findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_drawer_list, parent, false);
            drawerViewHolder = new DrawerViewHolder();
            drawerViewHolder.iconImage = (ImageView) convertView.findViewById(R.id.ivIcon);
            drawerViewHolder.nameText = (TextView) convertView.findViewById(R.id.tvIconName);
            drawerViewHolder.countText = (TextView) convertView.findViewById(R.id.tvNotiCount);
            convertView.setTag(drawerViewHolder);
        }else
            drawerViewHolder = (DrawerViewHolder) convertView.getTag();

        // The profile entry shows a remote picture, the others a local icon
        if(!drawerItems.get(position).isProfile) {
            drawerViewHolder.iconImage.setImageResource(drawerItems.get(position).mImgSrc);
        }else{
            actionHelper.loadProfileImage(context, false, drawerItems.get(position).mImageSrc, drawerViewHolder.iconImage);
        }
        // The label is set on both the new and the recycled path, so a reused row never keeps a
        // stale name.
        drawerViewHolder.nameText.setText(drawerItems.get(position).mItemName);


        return convertView;
    }

    /**
     * Plain holder for the three row views, kept in the row's tag.
     */
    public class DrawerViewHolder{
        ImageView iconImage;
        TextView nameText;
        TextView countText;

    }
}
