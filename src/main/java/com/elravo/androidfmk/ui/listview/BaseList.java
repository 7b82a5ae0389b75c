/*
 * An activity base for paged lists loaded from a web service. startLoadingData fetches the current
 * page on a plain thread and posts the RESULT code to loadHandler, which either shows a loading,
 * empty or error state through setLoadingState or binds the rows in setControl. Pull-to-refresh
 * and load-more callbacks from the RefreshListView's LoadListener start AsyncTasks that reload
 * page 1 or fetch the next page, and tipHandler shows error toasts. The fields data, pageNum,
 * isLoadOver, wsState and params are shared between the background work and the UI thread.
 * Subclasses supply row views through getItemView and handle clicks through setItemOnclick.
 */
package com.elravo.androidfmk.ui.listview;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.JSONArray;
import com.elravo.JSONObject;
import com.elravo.androidfmk.ui.BaseActivity;
import com.elravo.androidfmk.utils.FingerTipUtil;
import com.elravo.androidfmk.utils.WebserviceUtil;
import com.elravo.fingertip.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 
 * backgroud:适用于普通列表 使用方法： 1.创建一个类继续于BaseList类 2.调用setQueryParams()、setParams()、setLoadMore()
 * 设置参数 3.调用initView()... 初始化公共控件 4.调用设置数据或加载数据方法：startLoadingData() 5. 重写View中的getItemView() 重新设置View显示
 * 6.调用setItemOnclick() 点击事件（先设置isItemClick）
 * 
 * 
 */
public class BaseList extends BaseActivity implements LoadListener.IOnRefreshListener, LoadListener.IOnLoadMoreListener {
	public RefreshListView mListView;
	public ListViewAdapter lisetAdapter;
	/**
	 * The list bound to the adapter. startLoadingData replaces it with a new list, a successful
	 * refresh with rows replaces it through tipHandler, and load-more appends to it.
	 */
	public LinkedList<Map<String, Object>> data = new LinkedList<Map<String, Object>>();
	// 定义一个异步任务 用于从服务器下载
	// 数据并刷新到Listview中
	public RefreshDataAsynTask mRefreshAsynTask;
	public LoadMoreDataAsynTask mLoadMoreAsynTask;
	public String method;
	public boolean hasPre;
	public boolean isAutoLoadMore = true;
	public boolean isItemClick = true;
	public boolean isAutoCalculationHeight = false;// 是否自动根据listview的项目总高度自动计算ListView的高度
	public LinearLayout listLoadLayout;
	public LinearLayout listLayoutTip;
	public TextView listTip;
	public TextView listTryText;
	public LinearLayout listLoadingContent;
	public LinearLayout contentView;

	/**
	 * 1-based and sent as PAGENO. pageSize is sent as PAGESIZE.
	 */
	public int pageNum = 1;
	public int pageSize = 10;
	public String pageCnt = "0";
	public boolean isLoadOver = false;
	public HashMap<String, Object> params = new HashMap<String, Object>();
	/**
	 * The RESULT string of the last response, where "1" means success. It is parsed with
	 * Integer.valueOf into Message.what, so it must be an integer string.
	 */
	public String wsState = "1";

	/**
	 * Created in a field initializer, so it runs on the Looper of the thread building the
	 * activity, and the view calls below run there. A code that matches no branch leaves loading
	 * state 0 showing.
	 */
	public Handler loadHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1 && (data == null || data.isEmpty())) {
				setLoadingState(3);// 连接成功，暂无结果
			} else if (msg.what == 1 && data.size() > 0) {
				setControl(); // 连接成功，设置控件
				setLoadingState(1);
			} else if (msg.what == 52) {
				setLoadingState(2);// 连接超时
			} else if (msg.what == 51) {
				setLoadingState(5);// wifi不正确(没有网络)
			} else if (msg.what == 50) {
				setLoadingState(4);// 连接成功，查询失败
			} else if (msg.what == 0) {
				setLoadingState(4);
			}
		}
	};

	/**
	 * For a refresh, obj carries the new page-1 rows, and data is replaced only if that list is
	 * non-empty, so an empty refresh keeps the old rows. Load-more messages carry no obj and only
	 * trigger toasts.
	 */
	public Handler tipHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 52) {
				FingerTipUtil.showToast(BaseList.this, "连接超时请稍后重试");
			} else if (msg.what == 50) {
				FingerTipUtil.showToast(BaseList.this, "查询失败请稍后重试");
			} else if (msg.obj != null && ((LinkedList<Map<String, Object>>) msg.obj).size() > 0) {
				data = (LinkedList<Map<String, Object>>) msg.obj;
			}
		}
	};

	/**
	 * Needs R.id.listView and R.id.listContent in the activity layout. The loading and tip panel
	 * is inserted at index 0 of listContent, above the list, and its retry text restarts
	 * startLoadingData.
	 */
	public void initView() {
		if (mListView == null || contentView == null) {// 防止重复加载
			mListView = (RefreshListView) this.findViewById(R.id.listView);
			contentView = (LinearLayout) this.findViewById(R.id.listContent);
			View view = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.listview_loading_info, null);
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
			listLoadingContent = (LinearLayout) view.findViewById(R.id.listLoadingContent);
			listLoadLayout = (LinearLayout) view.findViewById(R.id.listLoadLayout);
			listLayoutTip = (LinearLayout) view.findViewById(R.id.listLayoutTip);
			listTip = (TextView) view.findViewById(R.id.listTip);
			listTryText = (TextView) view.findViewById(R.id.listTryText);
			listTryText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					startLoadingData();
				}
			});
			contentView.addView(view, 0);
		}
	}

	public void startLoadingData() {
		initView();
		// PAGENO takes the current pageNum, not a forced 1. State 0 is set here on the calling
		// thread before the request starts.
		params.put("PAGESIZE", pageSize);
		params.put("PAGENO", pageNum);
		this.setLoadingState(0);
		new Thread() {
			public void run() {
				data = new LinkedList<Map<String, Object>>();
				// The result of FingerTipUtil.getPer is sent only when hasPre is true; otherwise
				// null is sent.
				String jsonStr = WebserviceUtil.callWS(method, params, hasPre ? FingerTipUtil.getPer(getApplicationContext()) : null, getApplicationContext());
				wsState = JSONObject.getJsonStrByTag(jsonStr, "RESULT", false);
				mListView.wsState = wsState;
				if (wsState.equals("1")) {
					List<Map<String, Object>> listResult = JSONArray.toListMapFromJson(JSONObject.getJsonStrByTag(jsonStr, "DATALIST", false), false);
					// For example, with pageNum 1 a PAGECNT of "1" marks loading as over, while
					// "3" leaves more pages to fetch.
					if (listResult == null || listResult.size() == 0 || pageNum >= Integer.valueOf(JSONObject.getJsonStrByTag(jsonStr, "PAGECNT", false))) {
						isLoadOver = true;
					} else {
						isLoadOver = false;
					}
					for (int i = 0; i < listResult.size(); i++) {
						data.addLast(listResult.get(i));
					}
				}
				pageCnt = JSONObject.getJsonStrByTag(jsonStr, "PAGECNT", false);
				Message msg = new Message();
				msg.what = Integer.valueOf(wsState);
				loadHandler.sendMessage(msg);
			};
		}.start();
	}

	public void setLoadingState(int loadState) {
		// The retry text is hidden first, and only states 2 and 4 show it again. Must run after
		// initView, because it uses the views that initView finds.
		listTryText.setVisibility(View.GONE);
		switch (loadState) {
		case 0:// 加载中
			listLoadingContent.setVisibility(View.VISIBLE);
			listLoadLayout.setVisibility(View.VISIBLE);
			listLayoutTip.setVisibility(View.GONE);
			this.mListView.setVisibility(View.GONE);
			break;
		case 1:// 加载完毕
			listLoadingContent.setVisibility(View.GONE);
			listLoadLayout.setVisibility(View.GONE);
			listLayoutTip.setVisibility(View.GONE);
			this.mListView.setVisibility(View.VISIBLE);
			break;
		case 2:// 连接超时
			listLoadingContent.setVisibility(View.VISIBLE);
			listLoadLayout.setVisibility(View.GONE);
			listLayoutTip.setVisibility(View.VISIBLE);
			listTip.setText("连接超时,请稍后重试!");
			listTryText.setVisibility(View.VISIBLE);
			this.mListView.setVisibility(View.GONE);
			break;
		case 3:// 加载完成,暂无查询结果
			listLoadingContent.setVisibility(View.VISIBLE);
			listLoadLayout.setVisibility(View.GONE);
			listLayoutTip.setVisibility(View.VISIBLE);
			listTip.setText("暂无查询结果!");
			this.mListView.setVisibility(View.GONE);
			break;
		case 4:// 连接成功,查询失败
			listLoadingContent.setVisibility(View.VISIBLE);
			listLoadLayout.setVisibility(View.GONE);
			listLayoutTip.setVisibility(View.VISIBLE);
			listTip.setText("暂无查询结果!");
			this.mListView.setVisibility(View.GONE);
			listTryText.setVisibility(View.VISIBLE);
			break;
		case 5:// 无网络
			listLoadingContent.setVisibility(View.VISIBLE);
			listLoadLayout.setVisibility(View.GONE);
			listLayoutTip.setVisibility(View.VISIBLE);
			listTip.setText("网络连接不正确！");
			this.mListView.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * A new adapter is built over the current data on each call. When the first page is already
	 * the last, no load-more listener is attached, and the footer is set to state 2, the same code
	 * used when paging ends; otherwise the footer is back in its load-more state 0.
	 */
	public void setControl() {
		mListView.isAutoLoadMore = isAutoLoadMore;
		// 得到适配器并控件实例化
		lisetAdapter = new viewAdapter(this, data);
		// 为控件添加数据
		mListView.setAdapter(lisetAdapter);
		// When set, the list's height is calculated from the height of its rows.
		if (isAutoCalculationHeight) {
			FingerTipUtil.setListViewHeightBasedOnChildren(mListView, data);
		}
		// 添加加载监听
		mListView.loadListener.setOnRefreshListener(this);
		if (!isLoadOver) {
			mListView.loadListener.setOnLoadMoreListener(this);
			mListView.updateLoadMoreViewState(RefreshListView.ILoadMoreViewState.LMVS_NORMAL);
		} else {
			mListView.updateLoadMoreViewState(RefreshListView.ILoadMoreViewState.LMVS_OVER);
		}
		mListView.setDividerHeight(0);
		// isItemClick is read only here, so it must be set before the first data arrives.
		if (isItemClick == true) {
			mListView.setOnItemClickListener(new clickItemListener());
		}
	}

	/**
	 * Detaches the adapter and both listeners. A refresh or load-more task still running
	 * re-attaches both listeners if its request succeeds.
	 */
	public void unBind() {
		mListView.setAdapter(null);
		mListView.loadListener.setOnRefreshListener(null);
		mListView.loadListener.setOnLoadMoreListener(null);
	}

	/**
	 * The method name is passed to WebserviceUtil.callWS. hasPermission decides whether the result
	 * of getPer is sent with each request.
	 */
	public void setQueryParams(String webserviceMethodName, boolean hasPermission) {
		method = webserviceMethodName;
		hasPre = hasPermission;
	}

	/**
	 * The given map itself is kept, so PAGESIZE and PAGENO are later put into the caller's map.
	 */
	public void setParams(HashMap<String, Object> params) {
		this.params = params;
	};

	/**
	 * Copied to mListView only in setControl, so it must be set before data arrives.
	 */
	public void setLoadMore(boolean isAutoLoadMore) {
		this.isAutoLoadMore = isAutoLoadMore;
	}

	@Override
	public void OnRefresh() {
		mRefreshAsynTask = new RefreshDataAsynTask();
		mRefreshAsynTask.execute();
	}

	@Override
	public void OnLoadMore() {
		mLoadMoreAsynTask = new LoadMoreDataAsynTask();
		mLoadMoreAsynTask.execute();
	}

	class clickItemListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			setItemOnclick(parent, view, position, id);
		}
	}

	public void setItemOnclick(AdapterView<?> parent, View view, int position, long id) {
	}

	// 用于刷新第一页数据的异步任务
	class RefreshDataAsynTask extends AsyncTask<Void, Void, Void> {
		protected Void doInBackground(Void... params) {
			// Refresh always goes back to page 1, even after several load-more pages.
			pageNum = 1;
			BaseList.this.params.put("PAGENO", pageNum);
			String jsonStr = WebserviceUtil.callWS(method, BaseList.this.params, hasPre ? FingerTipUtil.getPer(getApplicationContext()) : null, getApplicationContext());
			wsState = JSONObject.getJsonStrByTag(jsonStr, "RESULT", false);
			mListView.wsState = wsState;
			// This local list shadows the field. The new rows reach the field only through msg.obj
			// in tipHandler.
			LinkedList<Map<String, Object>> data = new LinkedList<Map<String, Object>>();
			if (wsState.equals("1")) {
				data = new LinkedList<Map<String, Object>>();
				List<Map<String, Object>> listResult = JSONArray.toListMapFromJson(JSONObject.getJsonStrByTag(jsonStr, "DATALIST", false), false);
				if (listResult == null || listResult.size() == 0 || pageNum >= Integer.valueOf(JSONObject.getJsonStrByTag(jsonStr, "PAGECNT", false))) {
					isLoadOver = true;
				} else {
					isLoadOver = false;
				}
				// Both listeners are set whatever the value of isLoadOver.
				mListView.loadListener.setOnRefreshListener(BaseList.this);
				mListView.loadListener.setOnLoadMoreListener(BaseList.this);
				for (int i = 0; i < listResult.size(); i++) {
					data.addLast(listResult.get(i));
				}
			}
			Message msg = new Message();
			msg.obj = data;
			msg.what = Integer.valueOf(wsState);
			tipHandler.sendMessage(msg);
			return null;
		}

		// 当doInBackground方法完成后，系统会自动调用这个方法，并且把任务执行的结果当作参数传递进去
		protected void onPostExecute(Void result) {
			// tipHandler's message was posted before doInBackground returned, and both run on the
			// main Looper, so data has already been replaced, or left alone if the refresh was
			// empty or failed.
			lisetAdapter.refreshData(data);
			mListView.onRefreshComplete();
		}
	}

	// 用于加载下一页数据的异步任务
	class LoadMoreDataAsynTask extends AsyncTask<Void, Void, Void> {
		LinkedList<Map<String, Object>> rows = new LinkedList<Map<String, Object>>();

		protected Void doInBackground(Void... params) {
			// pageNum advances before the request is made, and goes back if it fails, so that the
			// next load-more asks for the same page again.
			pageNum++;
			BaseList.this.params.put("PAGENO", pageNum);
			String jsonStr = WebserviceUtil.callWS(method, BaseList.this.params, hasPre ? FingerTipUtil.getPer(getApplicationContext()) : null, getApplicationContext());
			wsState = JSONObject.getJsonStrByTag(jsonStr, "RESULT", false);
			mListView.wsState = wsState;
			if (wsState.equals("1")) {
				List<Map<String, Object>> listResult = JSONArray.toListMapFromJson(JSONObject.getJsonStrByTag(jsonStr, "DATALIST", false), false);
				if (listResult == null || listResult.size() == 0 || pageNum >= Integer.valueOf(JSONObject.getJsonStrByTag(jsonStr, "PAGECNT", false))) {
					isLoadOver = true;
				} else {
					isLoadOver = false;
				}
				mListView.loadListener.setOnRefreshListener(BaseList.this);
				mListView.loadListener.setOnLoadMoreListener(BaseList.this);
				for (int i = 0; i < listResult.size(); i++) {
					// Rows are collected here and appended to the shared list in onPostExecute, on
					// the UI thread, so the list never changes under the ListView.
					rows.addLast(listResult.get(i));
				}
			} else {
				pageNum--;
			}
			Message msg = new Message();
			msg.what = Integer.valueOf(wsState);
			tipHandler.sendMessage(msg);
			return null;
		}

		// 当doInBackground方法完成后，系统会自动调用这个方法，并且把任务执行的结果当作参数传递进去
		protected void onPostExecute(Void result) {
			// After a failure rows is empty, so the list stays as it was.
			data.addAll(rows);
			lisetAdapter.refreshData(data);
			// onLoadMoreComplete gets 0 after a failure, 2 when the last page has been reached and
			// 1 when more pages remain.
			if (!wsState.equals("1")) {
				mListView.onLoadMoreComplete(0);
			} else {
				if (isLoadOver) {
					mListView.onLoadMoreComplete(2);
				} else {
					mListView.onLoadMoreComplete(1);
				}
			}
		}
	}

	/**
	 * Each row view comes from getItemView. The base version returns null, so a subclass must
	 * supply the rows.
	 */
	class viewAdapter extends ListViewAdapter {
		public viewAdapter(Context context, List<Map<String, Object>> data) {
			super(context, data);
		}

		@Override
		public View getView(int pos, View view, ViewGroup parent) {
			return getItemView(pos, view, parent);
		}
	}

	public View getItemView(int pos, View view, ViewGroup parent) {
		return null;
	}

};
