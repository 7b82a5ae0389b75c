/*
 * Lists the delivery options of one shop. The long extra SHOP_ID, which defaults to 0, goes into
 * the asynchronous "queryCommodityDeliList" load. fillView either closes the screen with a toast
 * when RESULT is not "1", or inflates one row per DATALIST entry into the content layout.
 */
package com.elravo.fingertip.activity.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.androidfmk.ui.AsyncDataActivity;
import com.elravo.androidfmk.utils.FingerTipUtil;
import com.elravo.fingertip.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopDeliveryOrgActivity extends AsyncDataActivity {

	//内容布局
	private LinearLayout contentLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commodity_delivery_list);
		this.setHeadName("配送说明");
		// 初始化头部控件
		this.initHeadView();
		
		//初始化控件
		contentLayout = (LinearLayout)this.findViewById(R.id.content);
		
		Map<String, Object> params=new HashMap<String, Object>();
		params.put("SHOP_ID", this.getIntent().getLongExtra("SHOP_ID", 0));
		
		//加载数据
		startDataLoad("queryCommodityDeliList",params);
	}

	@Override
	public void fillView(Map<String, Object> params) 
	{
		// RESULT must be present whenever params is not null, because toString is called on it;
		// any value other than "1" counts as failure.
		if(params == null || !"1".equals(params.get("RESULT").toString()))
		{
			FingerTipUtil.showToast(getApplicationContext(), "没有找到相应的配送方式数据!");
			this.finish();
		}
		else
		{
			List<Map<String, Object>> deliverys=(List<Map<String, Object>>)params.get("DATALIST");
			
			View itemView;
			// Rows are appended to contentLayout in list order; an empty DATALIST leaves the
			// content area blank without a toast.
			for(Map<String, Object> map:deliverys)
			{
				itemView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.commodity_delivery_list_item, null);
				
				((TextView)itemView.findViewById(R.id.itemName)).setText(map.get("DELIVERY_NAME").toString());
				((TextView)itemView.findViewById(R.id.itemDesc)).setText(map.get("NOTE").toString());
				
				contentLayout.addView(itemView);
			}
		}
	}
}
