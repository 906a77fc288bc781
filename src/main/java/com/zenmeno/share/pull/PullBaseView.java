/*
 * Wraps a RecyclerView in a SwipeRefreshLayout and drives paging with two flags: a pull-down sets
 * mResetOnUpdate and calls onRefresh, scrolling to the last row sets mLoadingMore and calls
 * onUpDate, and the caller answers with updateRecyclerView. Both updateRecyclerView and
 * setRefreshing(false) clear mLoadingMore, so the next page can be asked for.
 */
package com.zenmeno.share.pull;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.zenmeno.share.pull.adapter.RecAdpater;
import com.zenmeno.share.pull.bean.IItem;

import java.util.List;

/**
 * A RecyclerView list fed through RecAdpater: pull down asks the listener to refresh, reaching the
 * last row asks it for the next page.
 */
public class PullBaseView extends SwipeRefreshLayout implements SwipeRefreshLayout.OnRefreshListener {

    public interface UpDatelistening {
        void onRefresh();

        void onUpDate();
    }

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private RecAdpater mAdapter;
    private UpDatelistening mListener;
    /** Set by a pull-down refresh: the next page received replaces the list. */
    private boolean mResetOnUpdate;
    /** Set while a next page is asked for, so scrolling does not ask again. */
    private boolean mLoadingMore;

    public PullBaseView(Context context) {
        this(context, null);
    }

    public PullBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRecyclerView = new RecyclerView(context);
        mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new RecAdpater(context);
        mRecyclerView.setAdapter(mAdapter);
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnRefreshListener(this);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Asks for more only on downward scrolls, once per request, not during a refresh,
                // and when the last row is visible: with 20 rows, once position 19 shows.
                if (dy > 0 && !mLoadingMore && !isRefreshing() && mListener != null
                        && mLayoutManager.findLastVisibleItemPosition() >= mAdapter.getItemCount() - 1) {
                    mLoadingMore = true;
                    mListener.onUpDate();
                }
            }
        });
    }

    public void setUpDateListening(UpDatelistening listener) {
        mListener = listener;
    }

    @Override
    public void onRefresh() {
        if (mListener == null) {
            // With no listener nothing would end the refresh, so the spinner is stopped here.
            setRefreshing(false);
            return;
        }
        mResetOnUpdate = true;
        mListener.onRefresh();
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // Passing false clears both flags, so after a request that ends without data, scrolling
        // can ask again.
        super.setRefreshing(refreshing);
        if (!refreshing) {
            mResetOnUpdate = false;
            mLoadingMore = false;
        }
    }

    /**
     * A disabled SwipeRefreshLayout does not start the pull-down gesture.
     */
    public void setRefreshEnable(boolean enable) {
        setEnabled(enable);
    }

    public void clearData() {
        mResetOnUpdate = false;
        mLoadingMore = false;
        mAdapter.resetDatas();
        mAdapter.notifyDataSetChanged();
    }

    public void updateRecyclerView(List<? extends IItem> list, int total) {
        // The first page after a pull-down drops the old rows; any other page goes to updateList
        // with the current rows left in place.
        if (mResetOnUpdate) {
            mResetOnUpdate = false;
            mAdapter.resetDatas();
        }
        mLoadingMore = false;
        mAdapter.updateList(list, total);
    }
}
