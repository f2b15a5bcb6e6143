/*
 * Loads stories and polls a page at a time into a RecyclerView through StoryPollAdapter. The first
 * load runs in onActivityCreated. Swipe-to-refresh and accepted activity results reset to page 1
 * and replace the list, while the scroll listener stores the page it reports and appends that
 * page. Each successful response that carries filters replaces the static filters list and, for a
 * HomeScreenActivity host, adds the first filter's tags to suggestedTags. The items list lives as
 * long as the fragment, so a recreated view gets a new adapter over the same data.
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
import in.dorrovel.adapter.StoryPollAdapter;
import in.dorrovel.activity.HomeScreenActivity;
import in.dorrovel.helper.ApiClient;
import in.dorrovel.helper.EndlessScrollListener;
import in.dorrovel.helper.DorrovelLog;
import in.dorrovel.helper.JsonHelper;
import in.dorrovel.helper.ResponseUtils;
import in.dorrovel.model.Filter;
import in.dorrovel.model.Poll;
import in.dorrovel.model.StoriesResponse;
import in.dorrovel.model.TagListRequestBody;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Paged list of stories and polls from userStoryList, filtered by the host's storyTagList and
 * globalTags. The host must be a HomeScreenActivity, since every load casts getActivity() to
 * it.
 */
public class StoriesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static, so it is shared by every instance. It is replaced only when a response carries at
     * least one filter and kept as it was otherwise.
     */
    public static ArrayList<Filter> filters = new ArrayList<Filter>();
    private RecyclerView recyclerView;
    /**
     * Built once with the fragment and handed to scrollListener below. Every recreated view
     * therefore reuses this same instance.
     */
    private LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    private StoryPollAdapter adapter;
    /**
     * Holds story objects followed by at most one Poll per loaded page. The adapter reads this
     * list directly, so each change is followed by a notify call.
     */
    private ArrayList<Object> items = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * One-based page number sent with each request. It is written by onLoadMore and resetPage and
     * read by loadStories and updateEmptyView.
     */
    private int page = 1;
    private ProgressBar progressBar;

    private TextView noResultText;

    /**
     * When the host is not a HomeScreenActivity, empty tag lists are sent instead of the host's
     * filters.
     */
    private EndlessScrollListener scrollListener = new EndlessScrollListener(layoutManager) {
        @Override
        public void onLoadMore(int page) {
            StoriesFragment.this.page = page;
            loadStories((getActivity() instanceof HomeScreenActivity) ? ((HomeScreenActivity) getActivity()).storyTagList : new ArrayList<ArrayList<String>>(), (getActivity() instanceof HomeScreenActivity) ? ((HomeScreenActivity) getActivity()).globalTags : new ArrayList<String>(), true);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stories, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        noResultText = (TextView) view.findViewById(R.id.tvNoResult);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // A recreated view takes the layout manager over, so the old list lets it go first.
        if (recyclerView != null) recyclerView.setLayoutManager(null);
        recyclerView = (RecyclerView) view.findViewById(R.id.dorrovel_stories_recycleview);
        progressBar = (ProgressBar) view.findViewById(R.id.pgLoading);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener);
        // A new adapter is built for each view but keeps the existing items, so data already
        // loaded reappears after view recreation.
        adapter = new StoryPollAdapter(getActivity(), items);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here because the SwipeRefreshLayout only exists once onViewCreated has run.
        swipeRefreshLayout.setOnRefreshListener(this);
        loadStories((getActivity() instanceof HomeScreenActivity) ? ((HomeScreenActivity) getActivity()).storyTagList : new ArrayList<ArrayList<String>>(), (getActivity() instanceof HomeScreenActivity) ? ((HomeScreenActivity) getActivity()).globalTags : new ArrayList<String>(), false);
    }


    /**
     * The request takes its page from the page field rather than from a parameter, so callers must
     * set or reset page first. With append false the old items are cleared only on success, so a
     * failed refresh leaves the current list on screen.
     */
    public void loadStories(final ArrayList<ArrayList<String>> tagList, ArrayList<String> globalTags, final boolean append) {

        progressBar.setVisibility(View.VISIBLE);
        TagListRequestBody tagListRequestBody = new TagListRequestBody(tagList, globalTags, page);
        ApiClient.getApi().userStoryList(tagListRequestBody, new Callback() {
            @Override
            public void success(Object o, Response response) {
                // The Callback is untyped, so the raw Response is read as text and parsed into
                // StoriesResponse here.
                Response result = (Response) o;
                try {
                    // Both spinners are stopped before parsing, so they are hidden even when
                    // parsing throws below.
                    swipeRefreshLayout.setRefreshing(false);
                    progressBar.setVisibility(View.GONE);
                    StoriesResponse storiesResponse = JsonHelper.fromJson(ResponseUtils.bodyToString(result), StoriesResponse.class);
                    if (!append) {
                        // The adapter is told about the clear at once, before the new page is
                        // added.
                        items.clear();
                        adapter.notifyDataSetChanged();
                    }
                    items.addAll(storiesResponse.data.Stories);

                    // This check runs before the poll is added. A first page with no stories but a
                    // poll still shows the no-result text, with the poll listed beneath it.
                    updateEmptyView();

                    if (storiesResponse.data.Filters.size() > 0) {
                        filters.clear();
                        filters.addAll(storiesResponse.data.Filters);
                        // Only the first filter's tagList is added to the host's suggestedTags.
                        if (getActivity() instanceof HomeScreenActivity) ((HomeScreenActivity) getActivity()).suggestedTags.addAll(storiesResponse.data.Filters.get(0).tagList);
                    }
                    if (storiesResponse.data.Poll != null) {
                        // The poll goes after this page's stories, so every page that returns a
                        // poll appends one more.
                        items.add(storiesResponse.data.Poll);
                    }
                    adapter.notifyDataSetChanged();

                } catch (Exception e) {
                    // Parse errors and missing data fields end up here. Items already added are
                    // kept, but the adapter is not notified.
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed request keeps the current items. The no-result text appears only if
                // page is 1 and the list is empty.
                try {
                    swipeRefreshLayout.setRefreshing(false);
                    updateEmptyView();
                    progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    DorrovelLog.logWarning("Stories", e.getMessage());
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK leave the list and filters untouched.
        if (resultCode == Activity.RESULT_OK) {
            // 102 only reloads. 302 and 304 first replace the host's storyTagList or globalTags
            // from the result extras. Each of them restarts at page 1 and replaces the list.
            if (requestCode == 102) {
                resetPage();
                loadStories(((HomeScreenActivity) getActivity()).storyTagList, ((HomeScreenActivity) getActivity()).globalTags, false);

            } else if (requestCode == 302) {
                ((HomeScreenActivity) getActivity()).storyTagList = (ArrayList<ArrayList<String>>) data.getSerializableExtra("tagStringList");
                resetPage();
                loadStories(((HomeScreenActivity) getActivity()).storyTagList, ((HomeScreenActivity) getActivity()).globalTags, false);
            } else if (requestCode == 304) {
                ((HomeScreenActivity) getActivity()).globalTags = (ArrayList<String>) data.getSerializableExtra("filtered_tags");
                resetPage();
                loadStories(((HomeScreenActivity) getActivity()).storyTagList, ((HomeScreenActivity) getActivity()).globalTags, false);
            }
        }
    }

    /**
     * Only an empty first page shows the message. For example, page 3 with an empty list hides it.
     */
    void updateEmptyView() {
        if (page == 1 && items.size() == 0) {
            noResultText.setVisibility(View.VISIBLE);
        } else {
            noResultText.setVisibility(View.GONE);
        }
    }

    /**
     * This must come before a replacing loadStories call, since the request reads page. It also
     * clears the scroll listener's state through resetState.
     */
    public void resetPage() {
        page = 1;
        scrollListener.resetState();
    }

    @Override
    public void onRefresh() {
        resetPage();
        loadStories((getActivity() instanceof HomeScreenActivity) ? ((HomeScreenActivity) getActivity()).storyTagList : new ArrayList<ArrayList<String>>(), (getActivity() instanceof HomeScreenActivity) ? ((HomeScreenActivity) getActivity()).globalTags : new ArrayList<String>(), false);
    }

    /**
     * The poll is removed by equality from items, and the whole list is redrawn.
     */
    public void removePoll(Poll poll) {
        items.remove(poll);
        adapter.notifyDataSetChanged();
    }
}
