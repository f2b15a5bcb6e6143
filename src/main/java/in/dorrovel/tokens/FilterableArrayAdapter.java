package in.dorrovel.tokens;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An ArrayAdapter that filters with matchesFilter over a separate copy of the full list, so
 * narrowing the display never loses items.
 */
public abstract class FilterableArrayAdapter<T> extends ArrayAdapter<T>{

    /**
     * The currently set list of items, returned in a filtered subset on calls to filter
     */
    private List<T> items;

    private Filter filter;

    public FilterableArrayAdapter(Context context, int resource, List<T> objects){
        this(context, resource, 0, objects);
    }

    public FilterableArrayAdapter(Context context, int resource, int textViewResourceId, List<T> objects){
        // The adapter displays a copy of objects, while items keeps the caller's list. Changes to
        // that list reach the filter on the next notify.
        super(context,resource,textViewResourceId, new ArrayList<T>(objects));
        items = objects;
    }

    /**
     * Resets the filter to the current item set before notifying observers.
     *
     * See ArrayAdapter.
     */
    @Override
    public void notifyDataSetChanged() {
        ((ItemFilter) getFilter()).setItems(items);
        super.notifyDataSetChanged();
    }

    /**
     * Called when all elements in the underlying collection have been invalidated.
     * Reset the filter to the current item set.
     *
     * See ArrayAdapter.
     */
    @Override
    public void notifyDataSetInvalidated() {
        ((ItemFilter) getFilter()).setItems(items);
        super.notifyDataSetInvalidated();
    }

    /**
     * Returns an instance of the filter that works on a copy of the list of items,
     * created lazily on first use.
     */
    @Override
    public Filter getFilter() {
        if (null == filter) {
            filter = new ItemFilter(items);
        }

        return filter;
    }

    /**
     * Subclasses decide what matches. Called once per snapshot item, and only for a non-empty
     * constraint.
     */
    protected abstract boolean matchesFilter(T item, String filter);


    private class ItemFilter extends Filter {

        /**
         * Copy of the items currently in the containing Adapter.
         */
        private ArrayList<T> snapshot;

        public ItemFilter(List<T> items) {
            setItems(items);
        }

        /**
         * When the definitive list of items to display is updated, update the copied list.
         */
        public void setItems(final List<T> items){
            synchronized (this) {
                // Copies the list, so later changes to items do not show in filtering until
                // setItems runs again.
                snapshot = new ArrayList<T>(items);
            }
        }

        /**
         * android.widget.Filter runs this on a worker thread and runs publishResults on the UI
         * thread.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();

            // A null or empty constraint returns the whole snapshot, unfiltered.
            if (null == constraint || constraint.length() <= 0) {
                results.values = snapshot;
                results.count = snapshot.size();
            } else {
                String filter = constraint.toString();

                ArrayList<T> matches = new ArrayList<T>();

                for (T item : snapshot) {
                    if (matchesFilter(item, filter)) {
                        matches.add(item);
                    }
                }

                results.count = matches.size();
                results.values = matches;
            }

            return results;
        }

        /**
         * Change out the items in the adapter to display only the filtered results
         */
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The adapter is cleared first, so zero matches leave it empty.
            FilterableArrayAdapter.this.clear();
            if (results.count > 0) {
                FilterableArrayAdapter.this.addAll((Collection<? extends T>) results.values);
                FilterableArrayAdapter.this.notifyDataSetChanged();
            } else {
                // With no matches, observers are told the data is invalid rather than changed.
                FilterableArrayAdapter.this.notifyDataSetInvalidated();
            }
        }
    }
}
