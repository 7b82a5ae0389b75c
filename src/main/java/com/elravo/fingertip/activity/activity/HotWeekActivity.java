/*
 * Shows the week's best-selling goods as a list that loads up to 50 rows per request. Rows come
 * from the "queryHotCommodityList" query that BaseList runs. getItemView marks the top three ranks
 * with a badge and shows price, sales count and shop name for each row. It stores the commodity
 * and shop ids as view tags, and a row tap reads them back to open the commodity detail screen.
 */
package com.elravo.fingertip.activity.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravo.androidfmk.ui.listview.BaseList;
import com.elravo.androidfmk.utils.FingerTipUtil;
import com.elravo.androidfmk.utils.InfoConf;
import com.elravo.fingertip.R;
import com.elravo.fingertip.pic.LoadImage;
import com.umeng.analytics.MobclickAgent;

public class HotWeekActivity extends BaseList
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.hot_week_list);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initView();
        // The query name must be set before startLoadingData runs, so that the first request
        // already targets the hot-list query.
        setQueryParams("queryHotCommodityList", true);
        // Each request asks for 50 rows, so one scroll-triggered load adds up to 50 items.
        pageSize = 50;
        this.isAutoLoadMore = true;
        this.isItemClick = false;
        // The list view's paging flag is turned off, while the BaseList auto-load-more flag just
        // above stays on.
        mListView.isPage=false;
        startLoadingData();
        addShopCartView(this);
        
        this.setHeadName("本周热卖");
        this.initHeadView();
    }

    @Override
    public View getItemView(int pos, View v, ViewGroup parent)
    {
        // When v is not null it is a reused row, so every field below must be set or reset for the
        // new position; nothing from the earlier row may remain.
        if (v == null)
            v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.hot_week_item_layout, null);

        // 商品图片
        ImageView commodityImg = (ImageView) v.findViewById(R.id.commodityImg);
        //topImg
        TextView topImg = (TextView) v.findViewById(R.id.topImg);
         // 商品名称
         TextView commodityName = (TextView) v.findViewById(R.id.commodityName);
        // 商品过去销量
         TextView saleCount = (TextView) v.findViewById(R.id.saleCount);
         // 商品价格
         TextView commodityPriceTxt = (TextView) v.findViewById(R.id.commodityPriceTxt);
         // 商品店铺名称
         TextView shopNameTxt = (TextView) v.findViewById(R.id.shopNameTxt);

        final Resources res = InfoConf.context.getResources();// 获取资源,初始化
       // ROWNUM is the rank sent by the server, compared as text: "1", "2" and "3" each get their
       // own badge drawable, and any other value such as "4" or "10" hides the badge.
       if(data.get(pos).get("ROWNUM").toString().equals("1"))
       {
           topImg.setVisibility(View.VISIBLE);
           Drawable imgResource = res.getDrawable(R.drawable.top_1);
           topImg.setBackgroundDrawable(imgResource);
       }else if(data.get(pos).get("ROWNUM").toString().equals("2"))
       {

           topImg.setVisibility(View.VISIBLE);
           Drawable imgResource = res.getDrawable(R.drawable.top_2);
           topImg.setBackgroundDrawable(imgResource);
       }else if(data.get(pos).get("ROWNUM").toString().equals("3"))
       {
           topImg.setVisibility(View.VISIBLE);
           Drawable imgResource = res.getDrawable(R.drawable.top_3);
           topImg.setBackgroundDrawable(imgResource);
       }else
       {
           // INVISIBLE keeps the badge's space, so names line up with the ranked rows, and it
           // clears a badge left on a reused row.
           topImg.setVisibility(View.INVISIBLE);
       }
        // The image is only queued here; the pos < 10 check at the end starts loading at once for
        // the first ten rows.
        LoadImage.getInstance().addTask(data.get(pos).get("MAIN_PIC").toString(), commodityImg, 0);

        commodityName.setText(data.get(pos).get("COMMODITY_NAME").toString());
        // The shop id rides on the name view's tag because the row's own tag already holds the
        // commodity id; the click handler reads both.
        commodityName.setTag(data.get(pos).get("SHOP_ID").toString());
        saleCount.setText(data.get(pos).get("SALE_COUNT").toString() + "件");
        v.setTag(data.get(pos).get("COMMODITY_ID"));
        // A price of exactly "0" shows as "--"; a value such as "0.00" does not match and is shown
        // as it is.
        if (data.get(pos).get("PRICE").toString().equals("0"))
        {
        	commodityPriceTxt.setText("--");
		}
        else
        {
        	commodityPriceTxt.setText(data.get(pos).get("PRICE").toString());
        }
        
        // A missing or empty SHOP_NAME hides the text but keeps its space; VISIBLE is set again in
        // the other branch for reused rows.
        if(null == data.get(pos).get("SHOP_NAME") || data.get(pos).get("SHOP_NAME").toString().equals(""))
        	shopNameTxt.setVisibility(View.INVISIBLE);
        else
        {
        	shopNameTxt.setVisibility(View.VISIBLE);
        	shopNameTxt.setText(data.get(pos).get("SHOP_NAME").toString());
        }
        
        v.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
               MobclickAgent.onEvent(HotWeekActivity.this, "10200");
                Intent it = new Intent(HotWeekActivity.this, CommodityDetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The ids are read from the tapped view's tags, not from data, so they match the
                // row the view shows at the time of the tap.
                it.putExtra("commodityId", v.getTag().toString());
                it.putExtra("shopId", v.findViewById(R.id.commodityName).getTag().toString());
                FingerTipUtil.toStartAcitivty(HotWeekActivity.this, it, true);
            }
        });

        // Rows 0 through 9 start the queued image loads right away. Later rows only add to the
        // queue.
        if (pos < 10)
            LoadImage.getInstance().doTask();

        return v;
    }
}
