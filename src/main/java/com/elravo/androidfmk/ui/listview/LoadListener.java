/*
 * Holds one refresh listener and one load-more listener for a list. onRefresh forwards to the
 * refresh listener only when one is set.
 */
package com.elravo.androidfmk.ui.listview;

public class LoadListener {

	/** 实现下拉刷新的监听器 */
	public IOnRefreshListener mOnRefreshListener;
	/** 实现加载更多的监听器 */
	public IOnLoadMoreListener mLoadMoreListener;

	/**
	 * 为listview设置下拉刷新监听器
	 */
	public void setOnRefreshListener(IOnRefreshListener listener) {
		// null detaches the listener, and each call replaces the previous one.
		mOnRefreshListener = listener;
	}

	/**
	 * 为listview设置加载更多的监听器
	 */
	public void setOnLoadMoreListener(IOnLoadMoreListener loader) {
		// As with the refresh listener, null detaches it and the last value set wins.
		mLoadMoreListener = loader;
	}

	/**
	 * 刷新数据的回调监听器
	 */
	public void onRefresh() {
		if (mOnRefreshListener != null) {
			mOnRefreshListener.OnRefresh();
		}
	}

	public interface IOnRefreshListener {
		/**
		 * 当下拉刷新时触发该方法
		 */
		public void OnRefresh();
	}

	public interface IOnLoadMoreListener {
		/**
		 * 当加载更多时触发该方法
		 */
		public void OnLoadMore();
	}

}
