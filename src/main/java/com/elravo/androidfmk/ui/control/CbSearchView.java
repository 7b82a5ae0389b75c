/*
 * Compound view showing a tip text. Tapping it opens a SearchPopup positioned over showView. A tap
 * does nothing until setShowView has supplied an activity. The popup is created on the first tap
 * and reused after that, and dismiss closes it.
 */
package com.elravo.androidfmk.ui.control;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.fingertip.R;

/**
 * 客户端查询框
 * 
 */
public class CbSearchView extends LinearLayout {
	/**属性*/
	private TextView tvTip;
	private View showView;
	private Activity activity;
	/**
	 * When true, the popup takes the size of showView.
	 */
	private boolean isFillView = true;
	private SearchPopup win;
	private ISearchViewEvent searchEvent;
	
	public CbSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.cb_search_tip,this,true);
		tvTip = (TextView) findViewById(R.id.viewQueryTip);
		showView = findViewById(R.id.popLayout);
		tvTip.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if(activity != null){
						// The search callback is passed on only when the popup is first created,
						// so a setSearchEvent call after the first tap does not reach the popup.
						if(win == null){
							win = new SearchPopup(activity);
							if(searchEvent != null){
								win.setSearchEvent(searchEvent);
							}
						}
						int ypos;
						if(isFillView){
							win.setWidth(showView.getWidth());
							win.setHeight(showView.getHeight());
							// Offsetting by the negative popup height lifts it from below showView
							// to cover showView.
							ypos = -win.getHeight();
						}else{
							win.setWidth(LayoutParams.FILL_PARENT);
							win.setHeight(LayoutParams.WRAP_CONTENT);
							ypos = -win.getHeight();
						}
						win.showAsDropDown(showView,0,ypos);
						win.setFocus();
					}
				} catch (Exception e) {
					//ignore
				}
			}
		});
	}

	public CbSearchView(Context context) {
		this(context, null);
	}
	
	public TextView getTextView(){
		return tvTip;
	}
	
	public void setSearchTip(String info){
		tvTip.setText(info);
	}
	
	public void dismiss(){
		if(win !=null){
			win.dismiss();
		}
	}
	
	public void setSearchEvent(ISearchViewEvent searchEvent){
		this.searchEvent = searchEvent;
	}
	
	public void setShowView(Activity activity , View view,boolean isFillView){
		this.activity = activity;
		// A null view keeps the popLayout found at inflation as the anchor.
		if(view != null){
			this.showView = view;
		}
		this.isFillView = isFillView;
	}
}
