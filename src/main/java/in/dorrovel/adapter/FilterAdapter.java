/*
 * Renders each filter group as a list row with the group's name and a wrapping set of tag chips,
 * orange when selected and light grey when not. Tapping a chip flips the tag's isSelected flag in
 * the model and restyles the chip. It then mirrors the change into the HomeScreenActivity tag list
 * for the home tab given by HomeScreenFragment.selectedTab, and finally tells the listener.
 * clearSelections resets every flag and redraws, leaving those HomeScreenActivity lists as they
 * were.
 */
package in.dorrovel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.dorrovel.R;
import in.dorrovel.activity.HomeScreenActivity;
import in.dorrovel.customviews.FlowLayout;
import in.dorrovel.fragment.HomeScreenFragment;
import in.dorrovel.model.Filter;
import in.dorrovel.model.Tag;

import java.util.ArrayList;

public class FilterAdapter extends BaseAdapter {

    private Context context;
    LayoutInflater inflater;
    private ArrayList<Filter> filters;
    private OnFilterSelectionListener listener;

    public FilterAdapter(Context context, ArrayList<Filter> filters, OnFilterSelectionListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.filters = filters;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return filters.size();
    }

    @Override
    public Object getItem(int i) {
        return filters.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids do not tell filter groups apart.
        return 0;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup viewGroup) {
        // A new row is inflated on every call, so each getView rebuilds the chips from the models'
        // current isSelected flags.
        View row = inflater.inflate(R.layout.row_filter, viewGroup, false);
        // The holder only groups lookups within this call and is not stored on the row.
        FilterViewHolder holder = new FilterViewHolder();
        holder.typeText = (TextView) row.findViewById(R.id.tvFilterType);
        holder.tagLayout = (FlowLayout) row.findViewById(R.id.flFilters);
        holder.typeText.setText(filters.get(position).name);


        FlowLayout.FlowLayoutParams params = new FlowLayout.FlowLayoutParams(FlowLayout.FlowLayoutParams.WRAP_CONTENT, FlowLayout.FlowLayoutParams.WRAP_CONTENT);
        params.setMargins(5, 5, 5, 5);

        for (int j = 0; j < filters.get(position).tagList.size(); j++) {
            final TextView name = new TextView(context);
            // Setting params on the view lets the plain addView below keep the 5 px margins.
            name.setLayoutParams(params);
            name.setBackgroundResource(R.drawable.rounded_lite_grey);
            name.setTextAppearance(context, R.style.text_14_black_center);

            name.setText(filters.get(position).tagList.get(j).name);
            if (filters.get(position).tagList.get(j).isSelected) {
                name.setBackgroundResource(R.drawable.rounded_orange);
            } else {
                name.setBackgroundResource(R.drawable.rounded_lite_grey);
            }

            // Padding is set after the background because a background resource can replace the
            // view's padding with the drawable's own.
            name.setPadding(dpToPx(12), dpToPx(8), dpToPx(12), dpToPx(8));
            // Copied to a final local so the click listener can use the loop index.
            final int tagIndex = j;

            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the flag: an unselected tag turns selected and orange, a selected one
                    // turns unselected and grey, and the padding is set again after each
                    // background change.
                    if (!filters.get(position).tagList.get(tagIndex).isSelected) {
                        filters.get(position).tagList.get(tagIndex).isSelected = true;
                        name.setBackgroundResource(R.drawable.rounded_orange);
                        name.setPadding(dpToPx(12), dpToPx(8), dpToPx(12), dpToPx(8));
                    } else if (filters.get(position).tagList.get(tagIndex).isSelected) {
                        filters.get(position).tagList.get(tagIndex).isSelected = false;
                        name.setBackgroundResource(R.drawable.rounded_lite_grey);
                        name.setPadding(dpToPx(12), dpToPx(8), dpToPx(12), dpToPx(8));
                    }
                    // Passes the flag's new value, so the tag is added to or removed from the
                    // current tab's list.
                    updateSelectedTags(filters.get(position).tagList.get(tagIndex), filters.get(position).tagList.get(tagIndex).isSelected);
                    // Called only after the model and the tab list are both updated, so the
                    // listener sees the new state.
                    listener.onSelectionChanged();
                }
            });

            holder.tagLayout.addView(name);
        }

        return row;
    }

    // keeps the selected tag list of the current home tab in sync
    void updateSelectedTags(Tag tag, boolean isSelected) {
        // Tabs 0, 1 and 2 map to topFoodFilterTags, storyFilterTags and eateryFilterTags. Any other tab value
        // leaves all three untouched.
        if (HomeScreenFragment.selectedTab == 0) {
            if (!isSelected) {
                HomeScreenActivity.topFoodFilterTags.remove(tag);
            } else {
                HomeScreenActivity.topFoodFilterTags.add(tag);
            }
        } else if (HomeScreenFragment.selectedTab == 1) {
            if (!isSelected) {
                HomeScreenActivity.storyFilterTags.remove(tag);
            } else {
                HomeScreenActivity.storyFilterTags.add(tag);
            }
        } else if (HomeScreenFragment.selectedTab == 2) {
            if (!isSelected) {
                HomeScreenActivity.eateryFilterTags.remove(tag);
            } else {
                HomeScreenActivity.eateryFilterTags.add(tag);
            }
        }
    }

    public void clearSelections() {
        for (int i = 0; i < getCount(); i++) {
            for (int j = 0; j < filters.get(i).tagList.size(); j++) {
                // Only the flags change; tags already copied into the HomeScreenActivity lists
                // stay there.
                filters.get(i).tagList.get(j).isSelected = false;
                // Runs once per tag, so a group of five tags triggers five redraws; an empty
                // filter list triggers none.
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Called after every chip tap, once the tag's selection state has changed.
     */
    public interface OnFilterSelectionListener {
        void onSelectionChanged();
    }

    private int dpToPx(float dps) {
        // dp to px as dps × densityDpi / 160, truncated: 8 dp at 480 dpi is 24 px.
        return (int) (dps * (context.getResources().getDisplayMetrics().densityDpi / 160f));
    }

    public class FilterViewHolder {
        TextView typeText;
        FlowLayout tagLayout;
    }
}
