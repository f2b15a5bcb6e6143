/*
 * Lists top foods a page at a time, either from the server or from a fixed list passed in
 * arguments. Without arguments, it sends the saved latitude and longitude prefs together with the
 * host's topFoodTagList and globalTags, and later pages come from the scroll listener. With
 * arguments, it shows the "topFoods" list once, disables pull-to-refresh and does not page. Each
 * server response that carries filters replaces the static filters list and adds the first
 * filter's tags to the host's suggestedTags. foodType comes only from arguments and chooses both
 * the empty-state text and the adapter mode.
 */
package in.dorrovel.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import in.dorrovel.R;
import in.dorrovel.adapter.TopFoodAdapter;
import in.dorrovel.activity.HomeScreenActivity;
import in.dorrovel.helper.ApiClient;
import in.dorrovel.helper.EndlessScrollListener;
import in.dorrovel.helper.DorrovelLog;
import in.dorrovel.helper.JsonHelper;
import in.dorrovel.helper.PrefsHelper;
import in.dorrovel.helper.ResponseUtils;
import in.dorrovel.model.Filter;
import in.dorrovel.model.Poll;
import in.dorrovel.model.TagListRequestBody;
import in.dorrovel.model.TopFoodResponse;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TopFoodFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static, so it is shared by every instance and replaced only by a response that carries
     * filters.
     */
    public static ArrayList<Filter> filters = new ArrayList<Filter>();
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    private TopFoodAdapter adapter;
    private ArrayList<Object> items = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Once true, onLoadMore only records the page number and sends no request.
     */
    private boolean loadedFromArguments = false;
    private int page = 1;
    private TextView noResultText;
    private ProgressBar progressBar;
    /**
     * 0 is the default. Values 1 and 2 select other empty-state texts, and the value is also
     * passed to TopFoodAdapter.
     */
    private int foodType = 0;

    private EndlessScrollListener scrollListener = new EndlessScrollListener(layoutManager) {
        @Override
        public void onLoadMore(int page) {
            // The page is stored even when nothing is loaded, so updateEmptyView's page test
            // follows scrolling in arguments mode too.
            TopFoodFragment.this.page = page;
            if (!loadedFromArguments) {
                // A missing latitude or longitude pref is sent as "".
                loadTopFoods(
                        PrefsHelper.getValue(getActivity(), "latitude", ""),
                        PrefsHelper.getValue(getActivity(), "longitude", ""), (getActivity() instanceof HomeScreenActivity) ? ((HomeScreenActivity) getActivity()).topFoodTagList : new ArrayList<ArrayList<String>>(), (getActivity() instanceof HomeScreenActivity) ? ((HomeScreenActivity) getActivity()).globalTags : new ArrayList<String>(), true);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_top_foods, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        noResultText = (TextView) view.findViewById(R.id.tvNoResult);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // A recreated view takes the layout manager over, so the old list lets it go first.
        if (recyclerView != null) recyclerView.setLayoutManager(null);
        // Unlike the stories list, the adapter and scroll listener are attached later, in
        // onActivityCreated.
        recyclerView = (RecyclerView) view.findViewById(R.id.dorrovel_topfood_recycleview);
        progressBar = (ProgressBar) view.findViewById(R.id.pgLoading);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        swipeRefreshLayout.setOnRefreshListener(this);
        // loadInitialData runs before the adapter is built, so foodType read from the arguments
        // reaches TopFoodAdapter.
        loadInitialData();
        adapter = new TopFoodAdapter(getActivity(), items, foodType);
        recyclerView.setAdapter(adapter);
        // Paging is wired only under a HomeScreenActivity host, whose tag lists onLoadMore sends.
        if (getActivity() instanceof HomeScreenActivity) {
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    private void loadInitialData() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Data from arguments has no server source to refresh from, so the pull gesture is
            // switched off.
            swipeRefreshLayout.setEnabled(false);
            // The arguments must carry "topFoods", because addAll of a null list throws.
            items.addAll(arguments.getParcelableArrayList("topFoods"));
            loadedFromArguments = true;
            // foodType is set before updateEmptyView, so an empty fixed list shows the message
            // that matches its type.
            foodType = arguments.getInt("food_type", 0);
            updateEmptyView();

        } else {
            loadTopFoods(
                    PrefsHelper.getValue(getActivity(), "latitude", ""),
                    PrefsHelper.getValue(getActivity(), "longitude", ""), (getActivity() instanceof HomeScreenActivity) ? ((HomeScreenActivity) getActivity()).topFoodTagList : new ArrayList<ArrayList<String>>(), (getActivity() instanceof HomeScreenActivity) ? ((HomeScreenActivity) getActivity()).globalTags : new ArrayList<String>(), false);
        }
    }

    /**
     * lat and lng are sent as the strings read from prefs. As in loadTopFoods' callers, page must
     * already be set before the call.
     */
    public void loadTopFoods(String lat, String lng, ArrayList<ArrayList<String>> tagList, ArrayList<String> globalTags, final boolean append) {
        progressBar.setVisibility(View.VISIBLE);
        TagListRequestBody tagListRequestBody = new TagListRequestBody(lat, lng, tagList, globalTags, page);
        ApiClient.getApi().topFoodList(tagListRequestBody, new Callback() {
            @Override
            public void success(Object o, Response response) {
                Response result = (Response) o;
                try {
                    // This runs even when refresh is disabled and has no effect then.
                    swipeRefreshLayout.setRefreshing(false);
                    progressBar.setVisibility(View.GONE);
                    TopFoodResponse topFoodResponse = JsonHelper.fromJson(ResponseUtils.bodyToString(result), TopFoodResponse.class);
                    if (!append) {
                        // Old items are cleared only once a response has arrived, so a failed
                        // reload keeps the current list.
                        items.clear();
                        adapter.notifyDataSetChanged();
                    }

                    items.addAll(topFoodResponse.data.TopFoods);
                    // This check runs before the poll is appended, so a first page with only a
                    // poll still shows the empty message.
                    updateEmptyView();

                    if (topFoodResponse.data.Filters.size() > 0) {
                        filters.clear();
                        filters.addAll(topFoodResponse.data.Filters);

                        // Only the first filter's tagList is copied into suggestedTags, and only
                        // under a HomeScreenActivity host.
                        if (getActivity() instanceof HomeScreenActivity) ((HomeScreenActivity) getActivity()).suggestedTags.addAll(topFoodResponse.data.Filters.get(0).tagList);
                    }
                    if (topFoodResponse.data.Poll != null) {
                        // Each page that returns a poll adds it after that page's top foods.
                        items.add(topFoodResponse.data.Poll);
                    }
                    adapter.notifyDataSetChanged();

                } catch (Exception e) {
                    // Parse or missing-field errors stop the update here. Items already added stay
                    // in the list without an adapter notify.
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed request keeps the items. The empty text appears only for page 1 with no
                // items.
                try {
                    swipeRefreshLayout.setRefreshing(false);
                    updateEmptyView();
                    progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    DorrovelLog.logWarning("TopFoods", e.getMessage());
                }
            }
        });

    }

    void updateEmptyView() {
        // The message is picked by foodType. For example, foodType 1 with no items on page 1 shows
        // no_suggested_top_foods, and any value other than 1 or 2 falls back to no_results_found.
        if (page == 1 && items.size() == 0) {
            noResultText.setVisibility(View.VISIBLE);
            if (foodType == 2) {
                noResultText.setText(R.string.no_recommendations);
            } else if (foodType == 1) {
                noResultText.setText(R.string.no_suggested_top_foods);
            } else {
                noResultText.setText(getString(R.string.no_results_found));
            }
        } else {
            noResultText.setVisibility(View.GONE);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK change nothing.
        if (resultCode == Activity.RESULT_OK) {
            // 200 reloads with the current filters. 301 replaces topFoodTagList and 304 replaces
            // globalTags from the result extras before reloading, so they need a
            // HomeScreenActivity host. Each one restarts at page 1 and replaces the list.
            if (requestCode == 200) {
                resetPage();
                loadTopFoods(PrefsHelper.getValue(getActivity().getApplicationContext(), "latitude", ""), PrefsHelper.getValue(getActivity(), "longitude", ""), (getActivity() instanceof HomeScreenActivity) ? ((HomeScreenActivity) getActivity()).topFoodTagList : new ArrayList<ArrayList<String>>(), (getActivity() instanceof HomeScreenActivity) ? ((HomeScreenActivity) getActivity()).globalTags : new ArrayList<String>(), false);

            } else if (requestCode == 301) {


                ((HomeScreenActivity) getActivity()).topFoodTagList = (ArrayList<ArrayList<String>>) data.getSerializableExtra("tagStringList");

                resetPage();
                loadTopFoods(PrefsHelper.getValue(getActivity(), "latitude", ""), PrefsHelper.getValue(getActivity(), "longitude", ""), ((HomeScreenActivity) getActivity()).topFoodTagList, ((HomeScreenActivity) getActivity()).globalTags, false);
            } else if (requestCode == 304) {

                ((HomeScreenActivity) getActivity()).globalTags = (ArrayList<String>) data.getSerializableExtra("filtered_tags");

                resetPage();
                loadTopFoods(PrefsHelper.getValue(getActivity(), "latitude", ""), PrefsHelper.getValue(getActivity(), "longitude", ""), ((HomeScreenActivity) getActivity()).topFoodTagList, ((HomeScreenActivity) getActivity()).globalTags, false);

            }
        }
    }

    /**
     * Callers reset before a replacing loadTopFoods because the request reads page. The scroll
     * listener's state is cleared through resetState as well.
     */
    public void resetPage() {
        page = 1;
        scrollListener.resetState();
    }

    @Override
    public void onRefresh() {
        resetPage();
        loadTopFoods(PrefsHelper.getValue(getActivity(), "latitude", ""), PrefsHelper.getValue(getActivity(), "longitude", ""), (getActivity() instanceof HomeScreenActivity) ? ((HomeScreenActivity) getActivity()).topFoodTagList : new ArrayList<ArrayList<String>>(), (getActivity() instanceof HomeScreenActivity) ? ((HomeScreenActivity) getActivity()).globalTags : new ArrayList<String>(), false);
    }

    /**
     * The poll is removed by equality, and the whole list is redrawn.
     */
    public void removePoll(Poll poll) {
        items.remove(poll);
        adapter.notifyDataSetChanged();
    }
}
