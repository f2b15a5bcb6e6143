/*
 * Backs the search suggestions list, drawing each suggestion as a title with a category label and
 * wiring a tap action according to its kind. Items are SearchItem subclasses: top foods only close
 * the popup, restaurants and stories open their screens for a result, and tags go to the
 * OnTagSelectedListener. Any other kind shows the no-results text. Every tap path casts the
 * context to SearchScreenActivity to dismiss its suggestions popup and hide the keyboard on its
 * search field, so the adapter must be built with that activity.
 */
package in.dorrovel.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.dorrovel.R;
import in.dorrovel.activity.SearchScreenActivity;
import in.dorrovel.activity.SingleEateryActivity;
import in.dorrovel.activity.SingleStoryActivity;
import in.dorrovel.helper.KeyboardUtils;
import in.dorrovel.model.SearchRestaurant;
import in.dorrovel.model.SearchStory;
import in.dorrovel.model.SearchTag;
import in.dorrovel.model.SearchTopFood;

import java.util.ArrayList;

public class SearchAdapter extends BaseAdapter {
    private ArrayList<SearchItem> items = new ArrayList<>();
    private ArrayList<SearchItem> filteredItems = new ArrayList<>();
    private Context context;
    private int layoutResId;
    private OnTagSelectedListener listener;

    @Override
    public Object getItem(int position) {
        // Delegates to itemAt, so it returns entries of items by position.
        return itemAt(position);
    }

    public interface OnTagSelectedListener{
        void onTagSelected(SearchTag tag);
    }

    public SearchAdapter(Context context, int layoutResId, ArrayList<SearchItem> items,OnTagSelectedListener listener) {
        this.context = context;
        this.items = items;
        this.layoutResId = layoutResId;
        filteredItems.addAll(items);
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public SearchItem itemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot, not the item, when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the ListView supplies one; a new row has its views looked up
        // once and kept in a SearchViewHolder tag, so later binds skip findViewById.
        View view = convertView;
        SearchViewHolder viewHolder;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the layout_ attributes on the layout's root are not
            // applied.
            view = inflater.inflate(layoutResId, null);
            viewHolder = new SearchViewHolder();
            viewHolder.container = (RelativeLayout) view.findViewById(R.id.rlSearchLayout);
            viewHolder.titleText = (TextView) view.findViewById(R.id.tvTitle);
            viewHolder.categoryText = (TextView) view.findViewById(R.id.tvCategory);
            view.setTag(viewHolder);
        } else {
            viewHolder = (SearchViewHolder) view.getTag();
        }
        final SearchItem item = items.get(position);
        // A null entry returns the row unchanged, still showing whatever it held when last bound.
        if (item != null){
            if(item instanceof SearchTopFood){
                final SearchTopFood topFood = (SearchTopFood) item;
                if(topFood!=null){
                    viewHolder.titleText.setText(topFood.name);
                    viewHolder.categoryText.setText("-TopFoods");
                    // Top-food taps only close the popup and the keyboard; no screen is opened.
                    viewHolder.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((SearchScreenActivity)context).suggestionsPopup.dismiss();
                            KeyboardUtils.hideKeyboard(context, ((SearchScreenActivity)context).searchEditText);
                        }
                    });
                }
            }else if(item instanceof SearchRestaurant){
                final SearchRestaurant restaurant = (SearchRestaurant) item;
                if(restaurant!=null){
                    viewHolder.titleText.setText(restaurant.name);
                    viewHolder.categoryText.setText("-Restaurants");
                    viewHolder.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((SearchScreenActivity)context).suggestionsPopup.dismiss();
                            // Opens the restaurant screen with startActivityForResult and request
                            // code 105, passing the restaurant's _id as "eateryId".
                            Intent intent = new Intent(context, SingleEateryActivity.class);
                            intent.putExtra("eateryId",restaurant._id);
                            ((AppCompatActivity)context).startActivityForResult(intent, 105);
                            ((AppCompatActivity)context).overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                            KeyboardUtils.hideKeyboard(context, ((SearchScreenActivity)context).searchEditText);
                        }
                    });

                }
            }else if(item instanceof SearchStory){
                final SearchStory story = (SearchStory) item;
                if(story!=null){
                    viewHolder.titleText.setText(story.title);
                    viewHolder.categoryText.setText("-Stories");
                    viewHolder.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((SearchScreenActivity)context).suggestionsPopup.dismiss();
                            // Stories open the same way with request code 102, passing the story's
                            // _id as "storyId".
                            Intent intent = new Intent(context, SingleStoryActivity.class);
                            intent.putExtra("storyId",story._id);
                            ((AppCompatActivity)context).startActivityForResult(intent, 102);
                            ((AppCompatActivity)context).overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                            KeyboardUtils.hideKeyboard(context, ((SearchScreenActivity)context).searchEditText);
                        }
                    });
                }
            }else if(item instanceof SearchTag){
                final SearchTag tag = (SearchTag) item;
                if(tag!=null){
                    viewHolder.titleText.setText(tag.name);
                    viewHolder.categoryText.setText("-Tags");
                    viewHolder.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((SearchScreenActivity)context).suggestionsPopup.dismiss();
                            // Tag handling is left to the listener, which must be non-null by the
                            // time a tag row is tapped.
                            listener.onTagSelected(tag);
                            KeyboardUtils.hideKeyboard(context, ((SearchScreenActivity)context).searchEditText);
                        }
                    });
                }
            }else{
                // Any other SearchItem type shows the no-results text and clears the click
                // listener, so a recycled row does not keep the previous item's action.
                viewHolder.titleText.setText(context.getString(R.string.no_results_found));
                viewHolder.categoryText.setText("");
                viewHolder.container.setOnClickListener(null);
            }
        }
        return view;
    }

    /**
     * Caches a row's three views; getView stores it as the row's tag.
     */
    class SearchViewHolder {
        RelativeLayout container;
        TextView titleText;
        TextView categoryText;
    }
}
