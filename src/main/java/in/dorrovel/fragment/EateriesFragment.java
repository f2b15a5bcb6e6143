/*
 * Shows a paged, pull-to-refresh list of eateries near the location stored in preferences,
 * narrowed by tag lists kept on the host HomeScreenActivity. Every load goes through loadEateries,
 * which posts a request body carrying the current page and then either replaces or extends the
 * items list. The adapter reads that same list, so each change is followed by
 * notifyDataSetChanged. The scroll listener fetches later pages, while swipe refresh and filter
 * results call resetPage first so the request starts again at page 1. Filters from each response
 * are kept in a static list that HomeScreenFragment hands to the filter screen.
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
import in.dorrovel.adapter.EateryAdapter;
import in.dorrovel.activity.HomeScreenActivity;
import in.dorrovel.helper.EndlessScrollListener;
import in.dorrovel.helper.ApiClient;
import in.dorrovel.helper.DorrovelLog;
import in.dorrovel.helper.JsonHelper;
import in.dorrovel.helper.PrefsHelper;
import in.dorrovel.helper.ResponseUtils;
import in.dorrovel.model.EateriesResponse;
import in.dorrovel.model.Filter;
import in.dorrovel.model.Poll;
import in.dorrovel.model.TagListRequestBody;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EateriesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

  private LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
  /**
   * Holds restaurants and, when a response carries one, a Poll object, hence the Object element
   * type; the adapter is built on this same instance.
   */
  private ArrayList<Object> items = new ArrayList<>();
  private RecyclerView recyclerView;
  private EateryAdapter adapter;
  private TextView noResultText;
  /**
   * Page sent with the next request; the scroll listener sets it for later pages and resetPage
   * sets it back to 1.
   */
  private int page = 1;
  private SwipeRefreshLayout swipeRefreshLayout;
  /**
   * Static, so it outlives fragment instances; HomeScreenFragment passes it to FilterActivity when
   * the eateries tab is selected, and a response with filters replaces its contents.
   */
  public static ArrayList<Filter> filters = new ArrayList<>();

  private EndlessScrollListener scrollListener = new EndlessScrollListener(layoutManager) {
    @Override
    public void onLoadMore(int page) {
      // The listener's page is copied into the field before loading, because loadEateries reads
      // the page from the field rather than from a parameter.
      EateriesFragment.this.page = page;
      // Location falls back to empty strings when nothing is stored, and hosts other than
      // HomeScreenActivity get empty tag lists.
      loadEateries(PrefsHelper.getValue(getActivity(), "latitude", ""),
          PrefsHelper.getValue(getActivity(), "longitude", ""),
          (getActivity() instanceof HomeScreenActivity) ? ((HomeScreenActivity) getActivity()).eateryTagList : new ArrayList<ArrayList<String>>(),
          (getActivity() instanceof HomeScreenActivity) ? ((HomeScreenActivity) getActivity()).globalTags : new ArrayList<String>(), true);
    }
  };

  private ProgressBar progressBar;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_eatries, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    noResultText = (TextView) view.findViewById(R.id.tvNoResult);
    swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
    // A recreated view takes the layout manager over, so the old list lets it go first.
    if (recyclerView != null) recyclerView.setLayoutManager(null);
    recyclerView = (RecyclerView) view.findViewById(R.id.dorrovel_eateries_recycleview);
    progressBar = (ProgressBar) view.findViewById(R.id.pgLoading);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.addOnScrollListener(scrollListener);
    // The adapter shares the items list, so later in-place edits to it only need a notify call.
    adapter = new EateryAdapter(getActivity(), items);
    recyclerView.setAdapter(adapter);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    swipeRefreshLayout.setOnRefreshListener(this);
    // The first load runs here, once the host exists, because preferences and tags come from
    // getActivity; it replaces the list, with page still at its starting value of 1 for a new
    // fragment.
    loadEateries(PrefsHelper.getValue(getActivity(), "latitude", ""),
        PrefsHelper.getValue(getActivity(), "longitude", ""),
        (getActivity() instanceof HomeScreenActivity) ? ((HomeScreenActivity) getActivity()).eateryTagList : new ArrayList<ArrayList<String>>(),
        (getActivity() instanceof HomeScreenActivity) ? ((HomeScreenActivity) getActivity()).globalTags : new ArrayList<String>(),
        false);
  }

  /**
   * The request uses the page field, not a parameter, so callers must set page first;
   * resetPage does this for fresh loads. With hasLoadMore false the list is replaced,
   * otherwise appended.
   */
  public void loadEateries(String latitude, String longitude, ArrayList<ArrayList<String>> tagList, ArrayList<String> globalTags, final boolean hasLoadMore) {
    progressBar.setVisibility(View.VISIBLE);
    final TagListRequestBody tagListRequestBody = new TagListRequestBody(latitude, longitude, tagList, globalTags, page);
    ApiClient.getApi().eateries(tagListRequestBody, new Callback<Response>() {
      @Override
      public void success(Response result, Response response) {
        try {
          // Both indicators are cleared before parsing, so a parse exception caught below still
          // leaves them hidden.
          swipeRefreshLayout.setRefreshing(false);
          progressBar.setVisibility(View.GONE);
          EateriesResponse restaurantResponse = JsonHelper.fromJson(ResponseUtils.bodyToString(result), EateriesResponse.class);
          // A fresh load drops the earlier rows; a load-more keeps them and appends the new page
          // below.
          if (!hasLoadMore) {
            items.clear();
            adapter.notifyDataSetChanged();
          }
          items.addAll(restaurantResponse.data.Restaurants);
          updateEmptyView();
          // Filters are replaced only when the response has at least one, so an empty filter list
          // keeps the previous ones. The first filter's tags are added to the host's suggestedTags
          // on every such load, so repeated loads add them again.
          if(restaurantResponse.data.Filters.size() > 0){
            filters.clear();
            filters.addAll(restaurantResponse.data.Filters);
            if (getActivity() instanceof HomeScreenActivity) ((HomeScreenActivity)getActivity()).suggestedTags.addAll(restaurantResponse.data.Filters.get(0).tagList);
          }
          // The poll goes after this page's restaurants; a later load-more appends the next page
          // after it, so it ends up mid-list.
          if(restaurantResponse.data.Poll != null){
            items.add(restaurantResponse.data.Poll);
          }
          adapter.notifyDataSetChanged();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override
      public void failure(RetrofitError error) {
        // On failure the list is left unchanged; only the refresh indicator, empty text and
        // spinner are updated.
        try {
          swipeRefreshLayout.setRefreshing(false);
          updateEmptyView();
          progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
          DorrovelLog.logWarning("Eateries",e.getMessage());
        }
      }
    });
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // HomeScreenFragment forwards every result to all its tabs, so this method acts only on
    // request codes 105, 303 and 304 and ignores the others.
    if (resultCode == Activity.RESULT_OK) {
      if (requestCode == 105) {
        resetPage();
        loadEateries(PrefsHelper.getValue(getActivity().getApplicationContext(), "latitude", ""),
            PrefsHelper.getValue(getActivity(), "longitude", ""),
            ((HomeScreenActivity)getActivity()).eateryTagList,
            ((HomeScreenActivity)getActivity()).globalTags,
            false);
      }else if(requestCode == 303){
        ((HomeScreenActivity)getActivity()).eateryTagList = (ArrayList<ArrayList<String>>) data
            .getSerializableExtra("tagStringList");
        // The result of the filter screen that HomeScreenFragment starts with code 303: the
        // returned tagStringList replaces the host's eateryTagList, then the list reloads from
        // page 1.
        resetPage();
        loadEateries(PrefsHelper.getValue(getActivity(), "latitude", ""),
            PrefsHelper.getValue(getActivity(), "longitude", ""),
            ((HomeScreenActivity)getActivity()).eateryTagList,
            ((HomeScreenActivity)getActivity()).globalTags,
            false);
      }else if(requestCode == 304){
        ((HomeScreenActivity)getActivity()).globalTags = (ArrayList<String>) data
            .getSerializableExtra("filtered_tags");
        // Code 304 replaces the host's globalTags with the returned filtered_tags, then reloads
        // from page 1.
        resetPage();
        loadEateries(PrefsHelper.getValue(getActivity(), "latitude", ""),
            PrefsHelper.getValue(getActivity(), "longitude", ""),
            ((HomeScreenActivity)getActivity()).eateryTagList,
            ((HomeScreenActivity)getActivity()).globalTags,
            false);
      }
    }
  }

  void updateEmptyView() {
    // The no-result text appears only for an empty first page. For example, a refresh (page 1)
    // that returns no restaurants and no poll shows it, while an empty list at page 3 hides it.
    if (page == 1 && items.size() == 0) {
      noResultText.setVisibility(View.VISIBLE);
    } else {
      noResultText.setVisibility(View.GONE);
    }
  }

  public void resetPage() {
    page = 1;
    // Also resets the scroll listener's state, so paging starts over together with the field.
    scrollListener.resetState();
  }

  @Override public void onRefresh() {
    // Swipe refresh reloads page 1 with the current location and tags and replaces the list.
    resetPage();
    loadEateries(PrefsHelper.getValue(getActivity(), "latitude", ""),
        PrefsHelper.getValue(getActivity(), "longitude", ""),
        (getActivity() instanceof HomeScreenActivity) ? ((HomeScreenActivity) getActivity()).eateryTagList : new ArrayList<ArrayList<String>>(),
        (getActivity() instanceof HomeScreenActivity) ? ((HomeScreenActivity) getActivity()).globalTags : new ArrayList<String>(),
        false);
  }

  public void removePoll(Poll poll){
    // Removes the first element equal to the given poll and redraws; if the poll is not in the
    // list, the list stays as it was.
    items.remove(poll);
    adapter.notifyDataSetChanged();
  }
}
