/*
 * Shows shops as points on a Baidu map and reloads them by name search. initControl finds the
 * views, builds the Handler, registers a tap callback that opens ShopDetailActivity and loads data
 * when the inherited poiList is empty. loadData queries the web service on a background thread and
 * posts the reply to the Handler, which builds NoahLocation points, replaces poiList and calls
 * dispLocation.
 */
package com.elravo.fingertip.activity.shop.map;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elravo.JSONArray;
import com.elravo.JSONObject;
import com.elravo.androidfmk.location.IPoiClickCallback;
import com.elravo.androidfmk.location.IPoiItemizedOverlay;
import com.elravo.androidfmk.location.NoahLocation;
import com.elravo.androidfmk.location.NoahLocationServer;
import com.elravo.androidfmk.location.baidu.BaiduMapActivity;
import com.elravo.androidfmk.ui.control.CbSearchView;
import com.elravo.androidfmk.ui.control.ISearchViewEvent;
import com.elravo.androidfmk.utils.FingerTipUtil;
import com.elravo.androidfmk.utils.InfoConf;
import com.elravo.androidfmk.utils.WebserviceUtil;
import com.elravo.fingertip.R;
import com.elravo.fingertip.activity.shop.ShopDetailActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopListBaiduMapActivity
  extends BaiduMapActivity
  implements ISearchViewEvent
{
  private LinearLayout contentLayout;
  /**
   * Created in initControl; the loading thread posts its result here, so loadData must not run
   * before it is set.
   */
  public Handler handler;
  private LinearLayout loadLayout;
  /**
   * Search text sent as KEY; empty until search stores a query, then kept for later loads.
   */
  private String key = "";
  private Long shopId = 0L;
  private CbSearchView searchView = null;

  /**
   * Swaps the content area for a loading view.
   */
  private void initLoad()
  {
    View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.loading_item, null);
    view.setId(R.id.loading_item_id);
    // Clearing first keeps repeated loads, one per search, from stacking several loading views.
    this.loadLayout.removeAllViews();
    this.loadLayout.addView(view);
    this.loadLayout.setVisibility(View.VISIBLE);
    this.contentLayout.setVisibility(View.GONE);
  }

  private void initMap()
  {
    // Set on the NoahLocationServer singleton; the intent starts from poi.getActivity(), not from
    // this activity.
    NoahLocationServer.getInstance().setPoiClickCallback(new IPoiClickCallback()
    {
      public void onPoiClick(IPoiItemizedOverlay poi)
      {
        // putLong takes a primitive long, so a null ID would fail on unboxing; such points are
        // ignored.
        if ((poi.getLocationInfo() == null) || (poi.getLocationInfo().getLocationID() == null))
          return;
        Intent intent = new Intent(poi.getActivity(), ShopDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("id", poi.getLocationInfo().getLocationID());
        intent.putExtras(bundle);
        poi.getActivity().startActivity(intent);
      }
    });
  }

  /**
   * A null location only shows a toast; the query is still sent, just without CENTER_LONGITUDE and
   * CENTER_LATITUDE. RANGE 0 and PAGENO 1 are fixed, so only the first page is requested.
   */
  private void loadData(NoahLocation location)
  {
    final HashMap<String, Object> param = new HashMap<String, Object>();
    if (location == null)
    {
      FingerTipUtil.showToast(this, "当前无法获得您的准确位置");
    }
    else
    {
      param.put("CENTER_LONGITUDE", location.getLongitude());
      param.put("CENTER_LATITUDE", location.getLatitude());
    }
    param.put("KEY", this.key);
    param.put("RANGE", 0);
    param.put("SHOP_ID", this.shopId);
    param.put("PAGENO", 1);
    new Thread()
    {
      public void run()
      {
        try
        {
          String result = WebserviceUtil.callWS(InfoConf.QUERY_SHOP_MAPLIST, param, null, getApplicationContext());
          Message message = handler.obtainMessage();
          Bundle bundle = new Bundle();
          message.setData(bundle);
          // RESULT "1" sets arg1 to 1, anything else 0; obj holds the raw reply either way. If the
          // call or this check throws, no message is sent and the loading view stays.
          if (JSONObject.getJsonStrByTag(result, "RESULT", false).equals("1"))
          {
            message.arg1 = 1;
            message.obj = result;
            handler.sendMessage(message);
            return;
          }
          message.obj = result;
          message.arg1 = 0;
          handler.sendMessage(message);
          return;
        }
        catch (Exception e)
        {
        }
      }
    }
    .start();
  }

  public void initControl()
  {
    Button backBtn = (Button)findViewById(R.id.backBtn);
    if (backBtn != null)
      backBtn.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          finish();
        }
      });
    this.searchView = (CbSearchView)findViewById(R.id.searchView);
    this.searchView.setSearchTip("请输入商家名称...");
    this.searchView.setShowView(this, null, true);
    this.searchView.setSearchEvent(this);
    this.contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
    this.loadLayout = (LinearLayout)findViewById(R.id.loadLayout);
    // new Handler() binds to the Looper of the thread running initControl, so handleMessage runs
    // on that thread.
    this.handler = new Handler()
    {
      public void handleMessage(Message msg)
      {
        contentLayout.setVisibility(View.VISIBLE);
        loadLayout.setVisibility(View.GONE);
        if (msg.arg1 == 0)
        {
          FingerTipUtil.showToast(ShopListBaiduMapActivity.this, "信息查询失败");
          return;
        }
        List<Map<String, Object>> dataList = JSONArray.toListMapFromJson(JSONObject.getJsonStrByTag((String)msg.obj, "DATALIST", false), false);
        List<NoahLocation> locationList = new ArrayList<NoahLocation>();
        if (dataList != null)
        {
          for (Map<String, Object> data : dataList)
          {
            try
            {
              // skip shops that have no coordinates at all
              if ((data.get("LONGITUDE") == null) && (data.get("LATITUDE") == null))
                continue;
              // Only rows missing both coordinates are skipped above. A coordinate not held as a
              // Double, or a SHOP_ID that Long.parseLong rejects, throws and drops just that row.
              NoahLocation poi = new NoahLocation((Double)data.get("LONGITUDE"), (Double)data.get("LATITUDE"), Long.parseLong(FingerTipUtil.getDataAsString(data, "SHOP_ID")), (String)data.get("SHOP_NAME"), "");
              locationList.add(poi);
            }
            catch (Exception e)
            {
            }
          }
        }
        // The list replaces poiList even when empty, so a search with no matches leaves poiList
        // empty; firstLocation is set before dispLocation.
        poiList = locationList;
        firstLocation = true;
        dispLocation();
      }
    };
    initMap();
    // Fetches only when the inherited poiList holds nothing; an existing list is kept without a
    // new request.
    if ((this.poiList == null) || (this.poiList.size() == 0))
    {
      initLoad();
      loadData(this.currLocation);
    }
    setHeadName("商家地图");
    initHeadView();
  }

  public void setContent()
  {
    setContentView(R.layout.bmap_shoplist);
  }

  /**
   * Runs through ISearchViewEvent: stores the query, shows loading, reloads around currLocation,
   * closes the search view and logs the query to MobclickAgent.
   */
  public void search(String key)
  {
    this.key = key;
    initLoad();
    loadData(this.currLocation);
    this.searchView.dismiss();
    Map<String, String> eventParams = new HashMap<String, String>();
    eventParams.put("搜索key", key);
    MobclickAgent.onEvent(this, "10007", eventParams);
  }
}
