/*
 * Shows the user's favourite top foods as a paged, pull-to-refresh list. onCreateView wires the
 * list and starts the first load. loadTopFoods requests the page held in the page field and either
 * replaces or extends topFoods, which the adapter reads directly. The scroll listener advances the
 * page, and onRefresh resets it to 1 and reloads.
 */
package in.dorrovel.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import in.dorrovel.R;
import in.dorrovel.adapter.FavTopFoodAdapter;
import in.dorrovel.helper.AlertHelper;
import in.dorrovel.helper.EndlessScrollListener;
import in.dorrovel.helper.ApiClient;
import in.dorrovel.helper.JsonHelper;
import in.dorrovel.helper.ResponseUtils;
import in.dorrovel.model.ErrorResponse;
import in.dorrovel.model.FavTopFoodModel;
import in.dorrovel.model.FavTopFoodsResponse;
import in.dorrovel.model.Filter;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FavTopFoodFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

  private LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
  /**
   * Backing list shared with the adapter, which is also given this fragment.
   */
  private ArrayList<FavTopFoodModel> topFoods = new ArrayList<>();
  private RecyclerView recyclerView;
  private FavTopFoodAdapter adapter;
  private int page = 1;
  private SwipeRefreshLayout swipeRefreshLayout;
  public static ArrayList<Filter> filters = new ArrayList<>();

  private EndlessScrollListener scrollListener = new EndlessScrollListener(layoutManager) {
    @Override
    public void onLoadMore(int page) {
      // The page goes into the field before loading, because loadTopFoods sends the field's value.
      FavTopFoodFragment.this.page = page;
      loadTopFoods(true);
    }
  };

  private ProgressBar progressBar;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_top_foods, container, false);
    swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
    // A recreated view takes the layout manager over, so the old list lets it go first.
    if (recyclerView != null) recyclerView.setLayoutManager(null);
    recyclerView = (RecyclerView) view.findViewById(R.id.dorrovel_topfood_recycleview);
    progressBar = (ProgressBar) view.findViewById(R.id.pgLoading);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.addOnScrollListener(scrollListener);
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
      }

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

      }
    });
    adapter = new FavTopFoodAdapter(getActivity(), topFoods, this);
    recyclerView.setAdapter(adapter);
    swipeRefreshLayout.setOnRefreshListener(this);
    // The first load happens during view creation and replaces the list, from page 1 for a new
    // fragment.
    loadTopFoods(false);
    return view;
  }

  public void loadTopFoods(final boolean isLoadMore) {
    progressBar.setVisibility(View.VISIBLE);
    ApiClient.getApi().favTopFoodList(page, new Callback<Response>() {
      @Override public void success(Response result, Response response) {
        try {
          progressBar.setVisibility(View.GONE);
          swipeRefreshLayout.setRefreshing(false);
          FavTopFoodsResponse favTopFoodResponse =
              JsonHelper.fromJson(ResponseUtils.bodyToString(result),
                  FavTopFoodsResponse.class);
          // A fresh load replaces the list; a load-more appends the page below the existing rows.
          if(!isLoadMore){
            topFoods.clear();
          }
          topFoods.addAll(favTopFoodResponse.data);
          adapter.notifyDataSetChanged();
          // Checked after the list is updated, so the text matches the rows just received.
          updateEmptyView();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override public void failure(RetrofitError error) {
        try {
          // The indicators and empty text are handled before the error body is parsed, so a
          // missing or unreadable body still clears the loading state before the exception is
          // printed.
          updateEmptyView();
          progressBar.setVisibility(View.GONE);
          swipeRefreshLayout.setRefreshing(false);
          String msg =
              JsonHelper.fromJson(ResponseUtils.bodyToString(error.getResponse()),
                  ErrorResponse.class).message;
          // Shows the message field of the ErrorResponse body as a toast.
          new AlertHelper().showToast(msg, getActivity());
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  void updateEmptyView() {
    // Shows the no-result text for an empty list and hides it once a load brings items.
    if (topFoods.size() == 0) {
      getView().findViewById(R.id.tvNoResult).setVisibility(View.VISIBLE);
    } else {
      getView().findViewById(R.id.tvNoResult).setVisibility(View.GONE);
    }
  }

  @Override public void onRefresh() {
    // Page and scroll listener state are reset together before the replacing load.
    page = 1;
    scrollListener.resetState();
    loadTopFoods(false);
  }
}
