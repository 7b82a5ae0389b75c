/*
 * Adds a pull-to-refresh header and a load-more footer to a ListView, with both built and held
 * through viewControl. When a refresh listener is set, touch events move the header through
 * NORMAL, PULL_REFRESH, RELEASE_REFRESH and LOADING by changing its top padding. Releasing in
 * RELEASE_REFRESH calls loadListener.onRefresh(), and the caller must then call
 * onRefreshComplete() to hide the header. The footer keeps its own state in viewControl: reaching
 * the bottom in auto mode, or a footer click, sets it to LOADING and calls OnLoadMore(), and the
 * caller reports the result through onLoadMoreComplete(). onScroll updates mFirstItemIndex, and a
 * drag start is recorded only while the first item is at the top.
 */
package com.elravo.androidfmk.ui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.elravo.fingertip.R;
import com.elravo.fingertip.pic.LoadImage;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RefreshListView extends ListView implements AbsListView.OnScrollListener,
        View.OnClickListener {

    /**
     * Read only when the footer enters LMVS_FAIL, where its code picks the tip text.
     */
    public String wsState;

    public ViewControl viewControl;
    // 用于保证startY的值在一个完整的touch事件中只被记录一次
    private boolean mIsRecord = false;
    // touch的y坐标
    private int mStartY = 0;
    // 第一个item的index
    private int mFirstItemIndex = -1;
    // touch的y轴偏移量
    private int mMoveY = 0;

    // 刷新状态
    private int mViewState = IListViewState.LVS_NORMAL;
    /**
     * Set when a drag goes back from release to pull range, so the next switch to PULL_REFRESH
     * plays the reverse arrow animation once.
     */
    private boolean mBack = false;

    // 下拉刷新，上拉加载相关
    public LoadListener loadListener;
    /**
     * The header moves half the finger distance: a 300 px drag gives 150 px of header travel.
     */
    private static final int RATIO = 2;

    // 是否自动更多
    public boolean isAutoLoadMore = false;
    // 是否是分页(决定是否要显示更多控件 true: 显示 false: 不显示)
    public boolean isPage = true;

    /**
     * 下拉刷新状态
     */
    public interface IListViewState {
        /**
         * mViewState changes only through switchViewState.
         */
        int LVS_NORMAL = 0;
        int LVS_PULL_REFRESH = 1;
        int LVS_RELEASE_REFRESH = 2;
        int LVS_LOADING = 3;
    }

    public interface ILoadMoreViewState {
        int LMVS_NORMAL = 0;// 空闲状态
        int LMVS_LOADING = 1;// 加载中
        int LMVS_OVER = 2;// 加载到底部
        int LMVS_FAIL = 3;// 加载失败
    }

    /**
     * viewControl and loadListener are created before init(), because init() and the footer click
     * setup both use viewControl.
     */
    public RefreshListView(Context context) {
        super(context);
        viewControl = new ViewControl();
        loadListener = new LoadListener();
        init(context);
        viewControl.footerTryText.setOnClickListener(new refreshFooterClick());
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewControl = new ViewControl();
        loadListener = new LoadListener();
        init(context);
        viewControl.footerTryText.setOnClickListener(new refreshFooterClick());
    }


    /**
     * 下拉刷新后恢复界面显示
     */
    public void onRefreshComplete() {
        // A top padding of minus the content height hides the header above the list again.
        viewControl.mHeadView.setPadding(0, -1 * viewControl.mHeadContentHeight, 0,
                0);
        viewControl.mLastUpdateTextView.setText("最近更新:"
                + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        .format(new Date()));
        // Back in NORMAL, new pulls and auto load-more can start again, since both are blocked
        // while LOADING.
        switchViewState(IListViewState.LVS_NORMAL);
    }


    private void init(Context context) {
        viewControl.initHeadView(context, this);
        viewControl.initLoadMoreView(context, this);
        // The list registers itself as its own scroll listener. Another setOnScrollListener call
        // would replace it and stop mFirstItemIndex updates and auto loading.
        setOnScrollListener(this);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisiableItem,
            int visibleItemCount, int totalItemCount) {
        // 触发加载更多
        mFirstItemIndex = firstVisiableItem;
        // Fires when the last item is visible: first 10 + visible 5 == total 15. totalItemCount >
        // 0 skips an empty adapter.
        if (isAutoLoadMore && firstVisiableItem + visibleItemCount == totalItemCount
                && totalItemCount > 0 && loadListener.mLoadMoreListener != null) {
            // Setting LOADING before the callback stops the repeated onScroll calls at the bottom
            // from sending duplicate requests.
            if (viewControl.getmLoadMoreState() == ILoadMoreViewState.LMVS_NORMAL
                    && mViewState == IListViewState.LVS_NORMAL) {
                updateLoadMoreViewState(ILoadMoreViewState.LMVS_LOADING);
                loadListener.mLoadMoreListener.OnLoadMore();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            LoadImage.getInstance().doTask();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // With no refresh listener, touches go straight to ListView. The super result is always
        // returned, so normal scrolling still works.
        if (loadListener.mOnRefreshListener != null) {
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                doActionDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                doActionMove(ev);
                break;
            case MotionEvent.ACTION_UP:
                doActionUp(ev);
                break;
            default:
                break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void doActionDown(MotionEvent ev) {
        // The start Y is taken only once per gesture, and only while the top item is first
        // visible.
        if (!mIsRecord && mFirstItemIndex == 0) {
            mStartY = (int) ev.getY();
            mIsRecord = true;
        }
    }

    private void doActionMove(MotionEvent ev) {
        mMoveY = (int) ev.getY();
        // If the list reaches its top during a move, the start point is taken here instead of on
        // the down event.
        if (!mIsRecord && mFirstItemIndex == 0) {
            // 在当滑到第一项时
            mStartY = (int) ev.getY();
            mIsRecord = true;
        }

        // Pulling is ignored while the footer is loading.
        if (viewControl.getmLoadMoreState() == ILoadMoreViewState.LMVS_LOADING) {
            return;
        }

        if (!mIsRecord) {
            return;
        }

        if (mViewState == IListViewState.LVS_LOADING) {
            return;
        }
        // y is positive when the finger has moved down. With a content height of 100 and y = 300,
        // NORMAL sets the padding to 50 and goes to PULL_REFRESH. The next move finds 150 > 100
        // and switches to RELEASE_REFRESH.
        int y = mMoveY - mStartY;
        switch (mViewState) {
        case IListViewState.LVS_NORMAL:
            // 向下移动
            if (y / RATIO > 0) {
                // 设置layout的padding
                viewControl.mHeadView.setPadding(0, y / RATIO
                        - viewControl.mHeadContentHeight, 0, 0);
                switchViewState(IListViewState.LVS_PULL_REFRESH);
            }
            break;
        case IListViewState.LVS_PULL_REFRESH:
            // 移动到第一项(第一项消失时)
            setSelection(0);
            // 设置layout的padding
            viewControl.mHeadView.setPadding(0, y / RATIO
                    - viewControl.mHeadContentHeight, 0, 0);

            // PULL TO REFRESH
            if (y / RATIO < 0) {
                switchViewState(IListViewState.LVS_NORMAL);
                // 更新到松开刷新
            } else if (y / RATIO > viewControl.mHeadContentHeight) {
                switchViewState(IListViewState.LVS_RELEASE_REFRESH);
            }
            break;
        case IListViewState.LVS_RELEASE_REFRESH:
            setSelection(0);
            viewControl.mHeadView.setPadding(0, y / RATIO
                    - viewControl.mHeadContentHeight, 0, 0);

            // Dragging back into the 0..content height range marks mBack, so PULL_REFRESH plays
            // the reverse arrow animation.
            if (y / RATIO >= 0 && y / RATIO <= viewControl.mHeadContentHeight) {
                // 回缩状态
                mBack = true;
                switchViewState(IListViewState.LVS_PULL_REFRESH);
            } else if (y / RATIO < 0) {
                switchViewState(IListViewState.LVS_NORMAL);
            }
            break;
        default:
            break;
        }
    }

    private void doActionUp(MotionEvent ev) {
        // Clearing mIsRecord makes the next gesture record a fresh start Y.
        mIsRecord = false;
        mBack = false;
        if (mViewState == IListViewState.LVS_LOADING) {
            return;
        }
        switch (mViewState) {
        case IListViewState.LVS_NORMAL:
            break;
        case IListViewState.LVS_PULL_REFRESH:
            // Released before the threshold: the header is hidden and no refresh happens.
            viewControl.mHeadView.setPadding(0, -1 * viewControl.mHeadContentHeight, 0,
                    0);
            switchViewState(IListViewState.LVS_NORMAL);
            break;
        case IListViewState.LVS_RELEASE_REFRESH:
            // Zero padding shows the whole header during loading. The state becomes LOADING before
            // onRefresh(), so touches stay ignored until onRefreshComplete().
            viewControl.mHeadView.setPadding(0, 0, 0, 0);
            switchViewState(IListViewState.LVS_LOADING);
            loadListener.onRefresh();
            break;
        default:
            break;
        }
    }

    /**
     * 更新刷新界面
     */
    public void switchViewState(int state) {
        // Updates the arrow, progress bar and text for the new state. An unknown state returns
        // early and leaves mViewState unchanged.
        switch (state) {
        case IListViewState.LVS_NORMAL:
            viewControl.mArrowImageView.clearAnimation();
            viewControl.mArrowImageView.setImageResource(R.drawable.arrow);
            break;
        case IListViewState.LVS_PULL_REFRESH:
            viewControl.mHeadProgressBar.setVisibility(View.GONE);
            viewControl.mArrowImageView.setVisibility(View.VISIBLE);
            viewControl.mRefreshTextview.setText("下拉可以刷新");
            viewControl.mArrowImageView.clearAnimation();
            if (mBack) {
                mBack = false;
                viewControl.mArrowImageView.clearAnimation();
                viewControl.mArrowImageView.startAnimation(viewControl.reverseAnimation);
            }
            break;
        case IListViewState.LVS_RELEASE_REFRESH:
            viewControl.mHeadProgressBar.setVisibility(View.GONE);
            viewControl.mArrowImageView.setVisibility(View.VISIBLE);
            viewControl.mRefreshTextview.setText("松开刷新");
            viewControl.mArrowImageView.clearAnimation();
            viewControl.mArrowImageView.startAnimation(viewControl.animation);
            break;
        case IListViewState.LVS_LOADING:
            viewControl.mHeadProgressBar.setVisibility(View.VISIBLE);
            viewControl.mArrowImageView.clearAnimation();
            viewControl.mArrowImageView.setVisibility(View.GONE);
            viewControl.mRefreshTextview.setText("载入中...");
            break;
        default:
            return;
        }
        mViewState = state;
    }

    @Override
    public void onClick(View v) {
        // A footer in FAIL state retries at once. From NORMAL it loads only if a listener exists
        // and no header refresh is running.
        switch (v.getId()) {
        case R.id.load_more_view:
            if (viewControl.getmLoadMoreState() == ILoadMoreViewState.LMVS_FAIL) {
                updateLoadMoreViewState(ILoadMoreViewState.LMVS_LOADING);
                loadListener.mLoadMoreListener.OnLoadMore();
            } else if (loadListener.mLoadMoreListener != null
                    && viewControl.getmLoadMoreState() == ILoadMoreViewState.LMVS_NORMAL
                    && mViewState == IListViewState.LVS_NORMAL) {
                updateLoadMoreViewState(ILoadMoreViewState.LMVS_LOADING);
                loadListener.mLoadMoreListener.OnLoadMore();
            }
            break;
        default:
            break;
        }
    }

    public void onLoadMoreComplete(int LoadingResult) {
        // Result codes: 0 means failure, 1 means more pages remain, and 2 means the end was
        // reached. Any other value leaves the footer in LOADING.
        if (LoadingResult == 0) {
            updateLoadMoreViewState(ILoadMoreViewState.LMVS_FAIL);
        } else if (LoadingResult == 1) {
            updateLoadMoreViewState(ILoadMoreViewState.LMVS_NORMAL);
        } else if (LoadingResult == 2) {
            updateLoadMoreViewState(ILoadMoreViewState.LMVS_OVER);
        }
    }

    public void updateLoadMoreViewState(int state) {
        // The tip and retry views are hidden first, and only LMVS_FAIL shows them again.
        viewControl.footerTipLayout.setVisibility(View.GONE);
        viewControl.footerTryText.setVisibility(View.GONE);
        switch (state) {
        case ILoadMoreViewState.LMVS_NORMAL:
            viewControl.mLoadingView.setVisibility(View.GONE);
            // In auto mode the prompt text stays hidden, because scrolling to the bottom starts
            // the load.
            if(isAutoLoadMore){
                viewControl.mLoadMoreTextView.setVisibility(View.GONE);
            }else{
                viewControl.mLoadMoreTextView.setVisibility(View.VISIBLE);
                viewControl.mLoadMoreTextView.setText("查看更多");
            }
            break;
        case ILoadMoreViewState.LMVS_LOADING:
            viewControl.mLoadingView.setVisibility(View.VISIBLE);
            viewControl.mLoadMoreTextView.setVisibility(View.GONE);
            break;
        case ILoadMoreViewState.LMVS_OVER:
            // LMVS_OVER leaves mLoadMoreTextView as the previous state set it.
            viewControl.mLoadingView.setVisibility(View.GONE);

            break;
        case ILoadMoreViewState.LMVS_FAIL:
            viewControl.mLoadingView.setVisibility(View.GONE);
            viewControl.footerTipLayout.setVisibility(View.VISIBLE);
            viewControl.footerTryText.setVisibility(View.VISIBLE);
            // A code other than the three checked keeps the previous tip text.
            if (wsState.equals("52")) {
                viewControl.footerTip.setText("连接超时!");
            } else if (wsState.equals("50")) {
                viewControl.footerTip.setText("查询失败!");
            } else if (wsState.equals("51")) {
                viewControl.footerTip.setText("网络连接不正确！");
            }
            break;
        }
        // The state is saved last, so the guards in onScroll and onClick see the new value.
        viewControl.setmLoadMoreState(state);
    }

    /**
     * Calls OnLoadMore() for the retry text without checking the current footer state.
     */
    class refreshFooterClick implements OnClickListener {
        @Override
        public void onClick(View v) {
            updateLoadMoreViewState(ILoadMoreViewState.LMVS_LOADING);
            loadListener.mLoadMoreListener.OnLoadMore();
        }
    }

    public void removeFootView() {
        // Takes viewControl's footer view out of the list. Later updateLoadMoreViewState calls
        // still change its child views.
        removeFooterView(viewControl.mFootView);
    }

}
