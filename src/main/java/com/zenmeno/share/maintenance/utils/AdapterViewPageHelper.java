/*
 * Only onScrollStateChanged acts. When scrolling comes to rest it checks the visible range.
 * onScrollBottom fires at most once per loading cycle, while onScrollTop fires every time the list
 * rests at row 0. The caller must call loadMoreComplete after each page, on success or failure, or
 * bottom never fires again.
 */
package com.zenmeno.share.maintenance.utils;

import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Paging for a ListView: when a scroll stops on the last row it asks for the next page once, and
 * asks again only after loadMoreComplete().
 */
public class AdapterViewPageHelper {

    public interface OnScrollListener {
        void onScrollBottom();

        void onScrollTop();
    }

    private final ListView mListView;
    private boolean mLoading;

    public AdapterViewPageHelper(ListView listView) {
        mListView = listView;
    }

    public void initListener(final OnScrollListener listener) {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Moving states, a null listener and an empty list are ignored.
                if (scrollState != SCROLL_STATE_IDLE || listener == null || view.getCount() == 0) {
                    return;
                }
                // The bottom check runs first, so a list that fits entirely on screen counts as
                // bottom, never as top.
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (!mLoading) {
                        mLoading = true;
                        listener.onScrollBottom();
                    }
                } else if (view.getFirstVisiblePosition() == 0) {
                    listener.onScrollTop();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public void loadMoreComplete() {
        mLoading = false;
    }
}
