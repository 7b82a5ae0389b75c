/*
 * Lists goods whose price has dropped, optionally limited to one shop and filtered by a search
 * key. onCreate builds the first "queryLowLogList" request from the intent's shopId and key
 * extras. Each row shows old and new prices and stores the commodity id, shop id and price-log id
 * as view tags. A tap on a row opens the commodity detail screen with those three values. search()
 * and loadCommodityData() reload the list from page one when a new key is entered, and onClick
 * hands over to the separate search screen.
 */
package com.elravo.fingertip.activity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.androidfmk.ui.control.CbSearchView;
import com.elravo.androidfmk.ui.control.ISearchViewEvent;
import com.elravo.androidfmk.ui.listview.BaseList;
import com.elravo.androidfmk.utils.FingerTipUtil;
import com.elravo.fingertip.R;
import com.elravo.fingertip.activity.SearchActivity;
import com.elravo.fingertip.pic.LoadImage;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 商品降价列表
 */
public class LowerPriceListActivity extends BaseList implements OnClickListener,ISearchViewEvent
{
    /**
     * Sent as the KEY param on every search reload; the "key" a search screen hands in, else empty
     * until the first search.
     */
    private String searchKey = "";
    //搜索框
    private CbSearchView searchView;
    /**
     * Passed to the search view as its companion view; it is not assigned anywhere in this class.
     */
    private LinearLayout zoneSwitch;
    /**
     * Holds the price-log id of the row most recently bound by getItemView; the click handler uses
     * the per-view tag, not this field.
     */
    private Long priceLogId=null;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.reduction_commodity_list);

        // The search view must exist before the key extra below is handled, because that code sets
        // the search view's tip.
        initControl();

        String shopId = getIntent().getStringExtra("shopId");

        // 查询商品列表的参数
        HashMap<String, Object> params = new HashMap<String, Object>();
        // A shopId that is missing or not a number becomes 0 rather than failing, for example
        // "abc" gives SHOP_ID 0 and "15" gives 15L.
        params.put("SHOP_ID", FingerTipUtil.isNumber(shopId) ? Long.valueOf(shopId) : 0);
        // SearchActivity, SearchDialog and CaptureActivity hand in the typed or scanned key.
        if (getIntent().getStringExtra("key") != null) {
            searchKey = getIntent().getStringExtra("key");
            searchView.setSearchTip(searchKey);
            params.put("KEY", searchKey);
        }

        // 设置查询参数
        this.setQueryParams("queryLowLogList", true);
        // The map built here becomes the shared params that loadCommodityData later updates with a
        // new KEY.
        setParams(params);
        //列表滚动加载标记
        this.isAutoLoadMore = true;
        
        //此列表不能点击
        this.isItemClick = false;
        
        this.startLoadingData();
        
        addShopCartView(this);
        
        this.setHeadName("商品降价");
        this.initHeadView();
    }
    
    //初始化控件
    private void initControl()
    {
        //搜索框
        searchView = (CbSearchView) findViewById(R.id.searchView);
        searchView.setSearchTip("输入商品名称");
        searchView.setShowView(this,zoneSwitch,true);
        searchView.setSearchEvent(this);
    }

    @Override
    public View getItemView(int pos, View v, ViewGroup parent)
    {
        // A reused row keeps its old tags until the setTag calls below overwrite them, so every
        // tag has to be set on each bind.
        if (v == null)
            v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.reduction_commodity_item_layout, null);

        // 商品图片
        ImageView commodityImg = (ImageView) v.findViewById(R.id.commodityImg);
        // 商品名称
        TextView commodityNameTxt = (TextView) v.findViewById(R.id.commodityNameTxt);
        // 旧价格
        TextView oldPriceTxt = (TextView) v.findViewById(R.id.oldPriceTxt);
        // 新价格
        TextView newPriceTxt = (TextView) v.findViewById(R.id.newPriceTxt);
        // 关注人数
        TextView attentionCountTxt = (TextView) v.findViewById(R.id.attentionCountTxt);
        // 商品店铺名称
        TextView shopNameTxt = (TextView) v.findViewById(R.id.shopNameTxt);

        //设置TAG值(点击的时候,根据此参数跳转到相应的商品详细)
        v.setTag(data.get(pos).get("COMMODITY_ID").toString());
        
        //店铺Id
        v.setTag(R.id.unique_id, data.get(pos).get("SHOP_ID"));
        
        LoadImage.getInstance().addTask(data.get(pos).get("MAIN_PIC").toString(), commodityImg, 0);

        // 前10项立即开始下载图片
        if (pos < 10)
            LoadImage.getInstance().doTask();

        // The name passes through FingerTipUtil.ToDBC before display.
        commodityNameTxt.setText(FingerTipUtil.ToDBC(data.get(pos).get("COMMODITY_NAME").toString()));

        if(Double.valueOf(data.get(pos).get("OLD_PRICE").toString())>0)
        {
        	oldPriceTxt.setText("\uffe5"+data.get(pos).get("OLD_PRICE").toString());
        }
        else
        {
        	oldPriceTxt.setText("--");
        }
        
        // NEW_PRICE shows "--" when missing or empty; otherwise the server text is shown as it is,
        // without the currency sign used for the old price.
        if(data.get(pos).get("NEW_PRICE") ==null || data.get(pos).get("NEW_PRICE").toString().equals(""))
        	newPriceTxt.setText("--");
        else
        	newPriceTxt.setText(data.get(pos).get("NEW_PRICE").toString());
        
        if(null == data.get(pos).get("SHOP_NAME") || data.get(pos).get("SHOP_NAME").toString().equals(""))
        	shopNameTxt.setVisibility(View.INVISIBLE);
        else
        {
        	shopNameTxt.setVisibility(View.VISIBLE);
        	shopNameTxt.setText(data.get(pos).get("SHOP_NAME").toString());
        }
        
        // A missing COMMODITY_PRICE_LOG_ID becomes 0, so the detail screen then gets "0" rather
        // than an empty string.
        priceLogId=data.get(pos).get("COMMODITY_PRICE_LOG_ID") == null?0:Long.valueOf(data.get(pos).get("COMMODITY_PRICE_LOG_ID").toString());
        
        v.setTag(R.id.unique_id1, priceLogId);
        System.out.println("1:" + priceLogId);
        
        attentionCountTxt.setText(data.get(pos).get("CLICK_COUNT").toString());
        
        v.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
               MobclickAgent.onEvent(LowerPriceListActivity.this, "10201");
                Intent it = new Intent(LowerPriceListActivity.this, CommodityDetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                it.putExtra("commodityId", v.getTag().toString());
                it.putExtra("shopId", v.getTag(R.id.unique_id).toString());
                // The empty-string fallback covers a missing unique_id1 tag; getItemView always
                // sets it, so a tapped row sends at least "0".
                it.putExtra("priceLogId", v.getTag(R.id.unique_id1)!=null?v.getTag(R.id.unique_id1).toString():"");
                FingerTipUtil.toStartAcitivty(LowerPriceListActivity.this, it, true);
            }
        });

        return v;
    }

    /** The to_search_btn button beside the search box: the keyword and barcode search screen. */
    @Override
    public void onClick(View v)
    {
        Intent it = new Intent(LowerPriceListActivity.this, SearchActivity.class);
        // The "lowerPrice" search type tells SearchActivity which list the search belongs to; per
        // the key handling in onCreate, a result returns here through the "key" extra.
        it.putExtra("searchType", "lowerPrice");
        startActivity(it);
    }

	/**
	 * Runs when the search box submits a key. It stores the key, shows it as the tip and reloads
	 * the list, then closes the search view and logs the key with the analytics event.
	 */
	@Override
	public void search(String key)
	{
		this.searchKey = key;
		searchView.setSearchTip(key);
		
		//刷新列表
		this.loadCommodityData();

		searchView.dismiss();
		
		Map<String,String> map_count = new HashMap<String,String>();
		map_count.put("搜索key", key);
		MobclickAgent.onEvent(LowerPriceListActivity.this,"10007",map_count);
	}
	
	/**
	 * Reloads the list for the current searchKey. Resetting pageNum to 1 makes the load start from
	 * the first page instead of adding to the pages already shown.
	 */
	private void loadCommodityData()
	{
		setQueryParams("queryLowLogList",true);
		
		// Only KEY is changed here; SHOP_ID and any other entries stay as set in onCreate on the
		// shared params map.
		params.put("KEY", searchKey);
		pageNum = 1;

		startLoadingData();
	}
}
