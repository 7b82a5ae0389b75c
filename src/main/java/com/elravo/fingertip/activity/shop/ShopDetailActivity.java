/*
 * Shows one shop's details. onCreate reads the "id" extra, wires five tagged rows and a map
 * button, and requests InfoConf.QUERY_SHOP_DETAIL. fillView handles two kinds of response, told
 * apart by loadEndState. A detail response fills the name, counts, address, phone, description and
 * images, and is kept in oldDataMap along with the location fields. A response with state 11 comes
 * from the nearby-shop query started by the v4 row, and is shown as map markers centred on this
 * shop. onClick routes row taps by tag, using the counts in oldDataMap to decide between opening a
 * list, querying nearby shops or showing a toast.
 */
package com.elravo.fingertip.activity.shop;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.androidfmk.location.NoahLocation;
import com.elravo.androidfmk.location.NoahLocationServer;
import com.elravo.androidfmk.ui.AsyncDataActivity;
import com.elravo.androidfmk.ui.control.AdImageShow;
import com.elravo.androidfmk.ui.control.CbImageShow;
import com.elravo.androidfmk.utils.FingerTipUtil;
import com.elravo.androidfmk.utils.InfoConf;
import com.elravo.fingertip.R;
import com.elravo.fingertip.activity.activity.LowerPriceListActivity;
import com.elravo.fingertip.activity.activity.ShopAcListActivity;
import com.elravo.fingertip.activity.coupon.CouponListActivity;
import com.elravo.fingertip.activity.shop.map.ShopListBaiduMapActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商家详情页面
 * 
 */
public class ShopDetailActivity extends AsyncDataActivity implements View.OnClickListener {

	/**
	 * Taken from the launching intent and used for requests and extras. The separate shopId
	 * further down is parsed from the response instead.
	 */
	private Long shopID;
	
	AdImageShow adImageShow;
	private CbImageShow picShop;
	private TextView txtName;
	private TextView txtV1Cnt;
	private TextView txtV2Cnt;
	private TextView txtV3Cnt;
	private TextView txtV4Cnt;
	private TextView addrLable;
	private TextView addr;
	private TextView telLable;
	private TextView tel;
	private TextView descLable;
	private TextView desc;
	/** 地址位置 **/
	private Double latitude;
	private Double longitude;
	/**
	 * shopId and shopName come from the detail response and mark this shop on the map.
	 */
	private Long shopId;
	private String shopName;

	/**
	 * Passed to startDataLoad by the nearby-shop query; fillView recognises that result by a
	 * loadEndState equal to the first value.
	 */
	private static final int MESSAGE_LOADMAP_OK=11;
	private static final int MESSAGE_LOADMAP_ERR=12;
	 
	private LinearLayout v0Layout;
	private LinearLayout v1Layout;
	private LinearLayout v2Layout;
	private LinearLayout v3Layout;
	private LinearLayout v4Layout;
	/**
	 * Starts empty, so a row tap made before the detail response arrives finds no count and does
	 * nothing.
	 */
	private Map<String, Object> oldDataMap=new HashMap<String, Object>();
	/**
	 * Large-picture urls, matched by index with PIC_LIST.
	 */
	List<String> bigList = null;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_detail);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		TextView activityTitleTxt=(TextView)findViewById(R.id.titleTxt); 
		activityTitleTxt.setSingleLine();
		activityTitleTxt.setEllipsize(TextUtils.TruncateAt.END);
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// bundle.get returns an Object, so the extra must have been put as a long; if it is
			// absent, shopID stays null.
			this.shopID=(Long)bundle.get("id");
		}

		v0Layout = (LinearLayout) findViewById(R.id.v0_layout);
		// The tags let the single onClick below tell the five rows apart.
		v0Layout.setTag("v0");
		v0Layout.setOnClickListener(this);
		v1Layout = (LinearLayout) findViewById(R.id.v1_layout);
		v1Layout.setTag("v1");
		v1Layout.setOnClickListener(this);
		v2Layout = (LinearLayout) findViewById(R.id.v2_layout);
		v2Layout.setTag("v2");
		v2Layout.setOnClickListener(this);
		v3Layout = (LinearLayout) findViewById(R.id.v3_layout);
		v3Layout.setTag("v3");
		v3Layout.setOnClickListener(this);
		v4Layout = (LinearLayout) findViewById(R.id.v4_layout);
		v4Layout.setTag("v4");
		v4Layout.setOnClickListener(this);
		
		 
		addrLable = (TextView) this.findViewById(R.id.shopAddrLable);
		addr = (TextView) this.findViewById(R.id.shopAddr);
		telLable = (TextView) this.findViewById(R.id.shopTelLable);
		tel = (TextView) this.findViewById(R.id.shopTel);
		descLable = (TextView) this.findViewById(R.id.shopDescLable);
		desc = (TextView) this.findViewById(R.id.shopDesc);
		adImageShow = (AdImageShow) findViewById(R.id.adShow);

		txtName = (TextView) this.findViewById(R.id.shopName);
		txtV1Cnt = (TextView) this.findViewById(R.id.v1_cnt);
		txtV2Cnt = (TextView) this.findViewById(R.id.v2_cnt);
		txtV3Cnt = (TextView) this.findViewById(R.id.v3_cnt);
		txtV4Cnt = (TextView) this.findViewById(R.id.v4_cnt);
		
		picShop = (CbImageShow) this.findViewById(R.id.shopDetailPic);
		setHeadName("商城详情");
		addShopCartView(this);
		initHeadView();
		ImageView mapView = addRightImageView(this.getResources().getDrawable(R.drawable.map_white_button));
		// Sends the event "10300" to the analytics agent each time the screen is created.
		MobclickAgent.onEvent(ShopDetailActivity.this, "10300");
		mapView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The map button does nothing until a detail response has set both coordinates.
				if (longitude != null && latitude != null) {
					List<NoahLocation> poiList = new ArrayList<NoahLocation>();

					NoahLocation poi = new NoahLocation(longitude, latitude, shopId, shopName, "");

					if (dataMap != null) {
						poiList.add(poi);
					}
					// Map type 2 passes ShopListBaiduMapActivity as the map screen; any other type
					// passes null.
					if (NoahLocationServer.getMapType() == 2) {
						NoahLocationServer.getInstance().showMap(ShopDetailActivity.this, ShopListBaiduMapActivity.class,
								NoahLocationServer.getInstance().getMyLocation(), poiList, false, poi);
					} else {
						NoahLocationServer.getInstance().showMap(ShopDetailActivity.this, null,
								NoahLocationServer.getInstance().getMyLocation(), poiList, false, poi);
					}
				}
			}
		});

		Map<String, Object> param=new HashMap<String, Object>();
 		param.put("SHOP_ID", shopID);
 		this.startDataLoad(InfoConf.QUERY_SHOP_DETAIL, param);
	}

	
	@SuppressWarnings("unchecked")
	@Override
	public void fillView(Map<String, Object> result) {
		int loadEndState=Integer.valueOf(result.get("loadEndState").toString());
		// Any state other than 11 is treated as the shop-detail response.
		if(result!=null && loadEndState!=MESSAGE_LOADMAP_OK){
			this.oldDataMap=result;
			longitude = (Double) result.get("LONGITUDE");
			latitude = (Double) result.get("LATITUDE");
			
			shopId = Long.parseLong(FingerTipUtil.getDataAsString(result, "SHOP_ID"));
			shopName = FingerTipUtil.getDataAsString(result, "SHOP_NAME");
			txtName.setText(shopName);
			// temp is reused for all four counts. Each badge is made visible only when its count
			// is above zero; otherwise it keeps its layout visibility.
			Long temp=Long.valueOf(0);
			if (result.get("ECOUPON_CNT") != null) {
				temp=Long.parseLong(result.get("ECOUPON_CNT").toString());
				if(temp>0){
					txtV1Cnt.setVisibility(View.VISIBLE);
					txtV1Cnt.setText(temp.toString());
				}
			}
			if (result.get("ACTIVITY_CNT") != null) {
				temp=Long.parseLong(result.get("ACTIVITY_CNT").toString());
				if(temp>0){
					txtV2Cnt.setVisibility(View.VISIBLE);
					txtV2Cnt.setText(temp.toString());
				}
			}
			if (result.get("LOWPRICE_CNT") != null) {
				temp=Long.parseLong(result.get("LOWPRICE_CNT").toString());
				if(temp>0){
					txtV3Cnt.setVisibility(View.VISIBLE);
					txtV3Cnt.setText(temp.toString());
				}
			}
			if (result.get("SHOP_CNT") != null) {
				temp=Long.parseLong(result.get("SHOP_CNT").toString());
				if(temp>0){
					txtV4Cnt.setVisibility(View.VISIBLE);
					txtV4Cnt.setText(temp.toString());
				}
			}

			String shopAddr = FingerTipUtil.getDataAsString(result, "ADDRESS");
			String shopTel = FingerTipUtil.getDataAsString(result, "TEL");
			String shopDesc = FingerTipUtil.getDataAsString(result, "SHORT_DESC");

			// An empty or missing address hides only the label view; the value view is left
			// untouched.
			if (shopAddr == null || "".equals(shopAddr)) {
				addrLable.setVisibility(View.GONE);
			}else{
				addr.setText(shopAddr);
			}
			if (shopTel == null || "".equals(shopTel)) {
				telLable.setVisibility(View.GONE);
			}else { 
				tel.setText(shopTel);
			}
			if (shopDesc == null || "".equals(shopDesc)) {
				descLable.setVisibility(View.GONE);
			}else{
				desc.setText(shopDesc);
			}

			// The goods row stays visible only when HAS_COMM is "1"; otherwise it is hidden
			// together with ImageView05.
			if (result.get("HAS_COMM") == null || !result.get("HAS_COMM").toString().equals("1")) {
				v0Layout.setVisibility(View.GONE);
				findViewById(R.id.ImageView05).setVisibility(View.GONE);
			}
			
			// When HAS_AD is "1", the ad carousel for this shop replaces the picture gallery;
			// otherwise the gallery is shown.
			if(result.get("HAS_AD") !=null && result.get("HAS_AD").toString().equals("1")){
				picShop.setVisibility(View.GONE);
				adImageShow.setParam(null,Long.valueOf(3),Long.valueOf(2),this.shopID);
				adImageShow.runSearch(this); 
			}else{
				adImageShow.setVisibility(View.GONE);
				picShop.setVisibility(View.VISIBLE); 
			}
			
			if (result.get("PIC_LIST") != null && ((List) result.get("PIC_LIST")).size() > 0) {
				List<String> normallList=(List<String>)result.get("PIC_LIST");
				bigList=(List<String>)result.get("BIGPIC_LIST");
				// When the large list is missing or its length differs, the normal urls are reused
				// as large ones, which keeps bigList.get(i) in range. For example, 3 normal urls
				// and 2 large urls means all 3 normal urls are used as large.
				if(bigList==null || normallList.size()!=bigList.size() ){
					bigList=(List<String>)result.get("PIC_LIST");
				}
				// i advances even for null urls, so each remaining url keeps its matching large
				// url.
				int i=0;
				for (String url : normallList) {
					if (url != null) {
						picShop.addImageUrl(url,bigList.get(i));
					}
					i++;
				}
				picShop.startShow(this, true,200,200);
			}
		}
		if(loadEndState==MESSAGE_LOADMAP_OK){
			try{
				List<Map<String,Object>> getData=(List<Map<String,Object>>)result.get("DATALIST");
				List<NoahLocation> poiList = new ArrayList<NoahLocation>();
				if (getData != null) {
					// Each entry of the nearby-shop result becomes one marker.
					for (Map<String,Object> getV:getData) {
						try {
							// An entry is skipped only when both coordinates are missing. Any
							// exception while building an entry is caught and drops just that
							// entry.
							if(getV.get("LONGITUDE")==null && getV.get("LATITUDE")==null ){
								continue;
							}
							NoahLocation poi = new NoahLocation((Double)getV.get("LONGITUDE"),
									(Double)getV.get("LATITUDE"), Long.parseLong(FingerTipUtil.getDataAsString(getV, "SHOP_ID")),
									(String)getV.get("SHOP_NAME"),"");
							poiList.add(poi);
						} catch (Exception e) {
						}
					}
				}

				// The centre uses coordinates, id and name kept from the detail response, so it needs
				// that response to have arrived first.
				NoahLocation center = new NoahLocation(longitude, latitude, shopId,
						shopName,"");
				if (NoahLocationServer.getMapType() == 2) {
					NoahLocationServer.getInstance().showMap(ShopDetailActivity.this, ShopListBaiduMapActivity.class,
							NoahLocationServer.getInstance().getMyLocation(), poiList, false, center);
				} else {
					NoahLocationServer.getInstance().showMap(ShopDetailActivity.this, null,
							NoahLocationServer.getInstance().getMyLocation(), poiList, false, center);
				}
			}catch (Exception e) {
				e.printStackTrace();
				FingerTipUtil.showToast(ShopDetailActivity.this, "查询异常");
				this.setLoadingState(4);
			}
		}
	}
	
	

	
	@Override
	public void onClick(View v) {
		// Every row wired in onCreate carries a String tag, so the cast holds for these five rows.
		String cursor = (String) v.getTag();
		if (cursor.equals("v0")) { 
			Intent intent=new Intent(ShopDetailActivity.this, CommodityListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("shopId", shopID);
			FingerTipUtil.toStartAcitivty(ShopDetailActivity.this, intent, true);
			
		} else if (cursor.equals("v1")) {
			// When the count key is absent nothing happens; the toast appears only when the count
			// is zero or less.
			if (oldDataMap.get("ECOUPON_CNT") != null) {
				Long cnt = Long.parseLong(oldDataMap.get("ECOUPON_CNT").toString());
				if (cnt > 0) {
					Intent intent = new Intent(this, CouponListActivity.class);
					Bundle mbundle = new Bundle();
					// The coupon list reads the id as an int, the activity and low-price screens as
					// a String, and the goods list as a Long.
					mbundle.putInt("shopId", shopID.intValue()); 
					intent.putExtras(mbundle);
					startActivity(intent);
				} else {
					FingerTipUtil.showToast(getApplicationContext(), "此商家当前没有礼券");
				}
			}
		} else if (cursor.equals("v2")) {
			if (oldDataMap.get("ACTIVITY_CNT") != null) {
				Long cnt = Long.parseLong(oldDataMap.get("ACTIVITY_CNT").toString());
				if (cnt > 0) {
					Intent intent = new Intent(this, ShopAcListActivity.class);
					Bundle mbundle = new Bundle();
					mbundle.putString("shopId", shopID.toString());
					intent.putExtras(mbundle);
					startActivity(intent);
				} else {
					FingerTipUtil.showToast(getApplicationContext(), "此商家当前没有活动");
				}
			}
		} else if (cursor.equals("v3")) {
			if (oldDataMap.get("LOWPRICE_CNT") != null) {
				Long cnt = Long.parseLong(oldDataMap.get("LOWPRICE_CNT").toString());
				if (cnt > 0) {
					Intent intent = new Intent(this, LowerPriceListActivity.class);
					Bundle mbundle = new Bundle();
					mbundle.putString("shopId", shopID.toString());
					intent.putExtras(mbundle);
					startActivity(intent);
				} else {
					FingerTipUtil.showToast(getApplicationContext(), "此商家当前没有降价商品");
				}
			}
		} else if (cursor.equals("v4")) {
			if (oldDataMap.get("SHOP_CNT") != null) {
				Long cnt = Long.parseLong(oldDataMap.get("SHOP_CNT").toString());
				if (cnt > 0) {
					if (oldDataMap != null && oldDataMap.get("LONGITUDE") != null && oldDataMap.get("LATITUDE") != null) {
						// Queries nearby shops around the stored coordinates with RANGE 2000 and
						// this SHOP_ID. The int array hands over the state codes, so the reply
						// reaches fillView's map branch.
						Map<String, Object> param=new HashMap<String, Object>();
						param.put("CENTER_LONGITUDE", oldDataMap.get("LONGITUDE"));
						param.put("CENTER_LATITUDE", oldDataMap.get("LATITUDE"));
						param.put("RANGE", 2000);
						param.put("SHOP_ID", oldDataMap.get("SHOP_ID"));
						this.startDataLoad(InfoConf.QUERY_SHOP_LIST, param, new int[]{MESSAGE_LOADMAP_OK,MESSAGE_LOADMAP_ERR});
					}
				} else {
					// When the count is positive but coordinates are missing, the tap does
					// nothing.
					FingerTipUtil.showToast(getApplicationContext(), "此商家附近没有商家");
				}
			}
		}
	}

}
