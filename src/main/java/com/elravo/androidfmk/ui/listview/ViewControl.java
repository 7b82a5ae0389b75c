/*
 * Builds and holds the pull-to-refresh header and load-more footer of a RefreshListView, exposing
 * their child views as public fields for the list to drive. The fields stay null until
 * initHeadView and initLoadMoreView have run. The load-more state is kept here as a plain int
 * taken from RefreshListView.ILoadMoreViewState.
 */
package com.elravo.androidfmk.ui.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elravo.fingertip.R;

/**
 * RefreshListView的下拉刷新头部和加载更多底部的控件
 */
public class ViewControl {
	// 下拉刷新头部
	public View mHeadView;
	public int mHeadContentHeight;
	public ImageView mArrowImageView;
	public ProgressBar mHeadProgressBar;
	public TextView mRefreshTextview;
	public TextView mLastUpdateTextView;
	/* 箭头转向"松开刷新"和转回"下拉刷新"的动画 */
	public RotateAnimation animation;
	public RotateAnimation reverseAnimation;

	// 加载更多底部
	public View mFootView;
	public View mLoadingView;
	public TextView mLoadMoreTextView;
	public LinearLayout footerTipLayout;
	public TextView footerTip;
	public TextView footerTryText;
	/* RefreshListView.ILoadMoreViewState */
	private int mLoadMoreState = RefreshListView.ILoadMoreViewState.LMVS_NORMAL;

	/**
	 * 头部加在列表最上面，以负的上边距藏起来，下拉时露出
	 */
	public void initHeadView(Context context, RefreshListView lv) {
		mHeadView = LayoutInflater.from(context).inflate(R.layout.listview_head, null);
		mArrowImageView = (ImageView) mHeadView.findViewById(R.id.head_arrowImageView);
		mHeadProgressBar = (ProgressBar) mHeadView.findViewById(R.id.head_progressBar);
		mRefreshTextview = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
		mLastUpdateTextView = (TextView) mHeadView.findViewById(R.id.head_lastUpdatedTextView);

		// Measuring with no constraint gives the header's natural height before any layout pass,
		// which the negative top padding needs.
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		mHeadView.measure(unspecified, unspecified);
		mHeadContentHeight = mHeadView.getMeasuredHeight();
		// Padding of minus that height hides it, e.g. a 60 px header gets top padding -60.
		mHeadView.setPadding(0, -1 * mHeadContentHeight, 0, 0);
		// Added as not selectable, with no data object.
		lv.addHeaderView(mHeadView, null, false);

		// Both rotate around the arrow's centre, and fillAfter keeps the end angle, so the arrow
		// stays flipped until reverseAnimation runs.
		animation = newRotate(0, -180);
		reverseAnimation = newRotate(-180, 0);
	}

	private RotateAnimation newRotate(float from, float to) {
		RotateAnimation rotate = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setInterpolator(new LinearInterpolator());
		// 250 ms at constant speed.
		rotate.setDuration(250);
		rotate.setFillAfter(true);
		return rotate;
	}

	/**
	 * 底部加在列表最下面，点击由列表处理(R.id.load_more_view)
	 */
	public void initLoadMoreView(Context context, RefreshListView lv) {
		mFootView = LayoutInflater.from(context).inflate(R.layout.listview_footer, null);
		mLoadMoreTextView = (TextView) mFootView.findViewById(R.id.load_more_tv);
		mLoadingView = mFootView.findViewById(R.id.loading_layout);
		footerTipLayout = (LinearLayout) mFootView.findViewById(R.id.footerTipLayout);
		footerTip = (TextView) mFootView.findViewById(R.id.footerTip);
		footerTryText = (TextView) mFootView.findViewById(R.id.footerTryText);
		// The list itself handles the click, so it has to be a View.OnClickListener.
		mFootView.setOnClickListener(lv);
		// Like the header, added as not selectable.
		lv.addFooterView(mFootView, null, false);
	}

	public int getmLoadMoreState() {
		return mLoadMoreState;
	}

	public void setmLoadMoreState(int state) {
		// Stored without checks; callers pass the ILoadMoreViewState constants.
		mLoadMoreState = state;
	}
}
