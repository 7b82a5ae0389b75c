/*
 * Holds app-wide mutable static state and builds the option lists for filter menus. The state
 * covers operation name strings, the logged-in member's profile and counters, UI flags, paths and
 * version data. Four factory methods each return a new LinkedList of HashMaps with the keys
 * "name", "small_img_url", "big_img_url" and "id". The image values are drawable resource ids, and
 * "id" is the value the choice stands for. Every field is public and non-final, so any class can
 * read or replace it, and nothing here synchronizes access.
 */
package com.elravo.androidfmk.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.elravo.fingertip.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 存放app静态信息
 *
 */
public class InfoConf {

	/**
	 * Shared Context that nothing in this class assigns, so it stays null until some caller sets
	 * it.
	 */
	public static Context context;
	
	/**
	 * Operation name strings. They are not final, so reassigning one changes the value every later
	 * reader sees.
	 */
	public static String QUERY_SCORE = "queryScore";
	public static String QUERY_AD = "queryAd";//查询广告
	
	public static String REG_METHOD = "reg";
	public static String EDIT_METHOD = "memberEdit";
	public static String LOGIN_METHOD = "login";
	public static String QUERY_COMM_DETAIL = "queryCommodityDetail";
	public static String QUERY_COMM_LIST = "queryShopCommodityList";
	public static String LOW_PRICE_SAVE = "subLowPriceInfo";
	public static String ASS_SAVE = "setBuyInfo";
	public static String MY_BUY_LIST = "viewMyBuyList";
	public static String MY_ECOUPON_LIST = "viewMyEcouponList";
	public static String ACTIVITY_DETAIL = "queryActivityDetail";
	public static String COUPON_LIST = "queryEcouponList";
	public static String MEMBER_ORDER_LIST = "queryMemberOrderList";
	public static String MEMBER_GROUP_BUY_ORDER_LIST = "queryMemberGroupBuyOrderList";
	public static String GET_COUPON = "getEcoupon";
	public static String SEND_COUPON = "giveEcoupon";
	public static String SEND_FEED = "giveEcoupon";
	
	public static String MY_LOWERPRICE_LIST = "viewMyLowPriceList";
	public static String VIEW_COMMODITYLOWERPRICE_LIST = "viewCommodityLowPriceList";
	public static String SAVE_FEEDBACK = "feedback";
	public static String QUERYLOWLOGLIST = "queryLowLogList";//查询用户降价历史
	public static String GETADIMG = "getAdImgUrl";//查询广告页图片
	public static String QUERY_NO_READ = "queryNotifyMessage";
	public static String VALTOKE = "sessionIsAble";
	
	//商家
	public static String QUERY_SHOP_AC = "queryActivityList"; //商场活动列表查询
	public static String QUERY_SHOP_LIST = "queryShopList"; //商家列表查询
	public static String QUERY_SHOP_MAPLIST = "queryShopMapList"; //商家地图列表查询
	public static String QUERY_SHOP_DETAIL = "queryShopDetail"; //商家详情查询
	
	//品牌
	public static String QUERY_BRAND_LIST = "queryAllBrand"; //品牌列表
	public static String QUERY_BRAND_MAPLIST = "queryBrandMap"; //品牌地图列表
	public static String QUERY_BRAND_DETAIL = "queryBrandDetail"; //品牌详情
	
	
	/**
	 * A boxed Long that starts as null, so unboxing it before it is assigned throws a
	 * NullPointerException.
	 */
	public static Long MEMBERID;
	/**
	 * 记录第一次打开程序
	 */
	
	public static boolean FIRST_ISRESUMN = true;
	
	
	/**
	 * 记录最后一个界面，一般作为返回键的返回目标
	 */
	public static boolean isLastOne = false;
	
	/**
	 * Any class object may be stored here. It stays null until assigned.
	 */
	public static Class<?> toActivity;

	
	/**
	 * Profile strings start empty rather than null, so callers can call string methods on them
	 * before any value is stored.
	 */
	public static String USERNAME = "";
	
	public static String PHONE = "";
	
	public static String PWD = "";

	
	/**
	 * 昵称
	 */
	public static String NICKNAME = "";
	
	public static String SEX = "";
	
	public static String TOKEN = "";
	
	public static String loginTime = "";
	
	public static String loginTimes = "";
	
	public static String GIFTZ_TYPE = "";
	
	public static String IS_AUTO = "";
	
	public static String EMAIL = "";
	
	public static String IS_AUTO_LOGIN = "";
	
	/**
	 * Boxed and null by default, unlike the primitive fields below, which start at 0 or false.
	 */
	public static Long isOffImg;
	
	/**
	 * Counters and score values are kept as strings starting at "0", so a caller that needs
	 * numbers must parse them.
	 */
	public static String GIFT_CNT = "0";
	
	public static String ASSISTANT_CNT = "0";
	
	public static String LOWPRICE_CNT = "0";
	
	public static String SCORE_BALANCE = "0";
	
	public static String SCORE_AMOUNT = "0";
	
	public static long LAST_VISIT_INDEX_TIME = 0L;
	
	public static boolean LAST_CLICK_INDEX_TIME_LOWER = false;
	
	public static boolean LAST_CLICK_INDEX_TIME_SHOP = false;
	
	public static boolean LAST_CLICK_INDEX_TIME_COUPON = false;
	
	public static String BASE_DIR = "/sdcard";
	
	public static int IY_DEFALUT_SIZE = 14607;
	
	/**
	 * A static reference keeps this drawable alive for as long as the class is loaded, until it is
	 * set back to null.
	 */
	public static BitmapDrawable indexBg = null;
	
	public static String VERSION_CODE = "";
	
	public static String VERSION_NAME = "";
	
	/**
	 * Boxed Long initialised to 0L, so unboxing it is safe until something stores null.
	 */
	public static Long LAST_UPDATE_CHECKTime = 0L;
	
	/**
	 * 加载商家类型列表
	 * @return 商家类型列表
	 */
	public static List<Map<String, Object>> initShopType() {
		// Entries keep insertion order, so index 0 is always the "全部" choice. Its id of -1 sets it
		// apart from the category ids 1 to 4.
		Map<String, Object> types = new HashMap<String, Object>();
		List<Map<String, Object>> shopTypes = new LinkedList<Map<String, Object>>();
		types.put("name", "全部");
		types.put("small_img_url", R.drawable.choice_all_small);
		types.put("big_img_url",   R.drawable.choice_all_big);
		types.put("id", -1);
		shopTypes.add(types);
		// Each entry needs a new map. Reusing the old one would add the same object again, and its
		// later puts would overwrite the earlier entry.
		types = new HashMap<String, Object>();
		types.put("name", "商场");
		types.put("small_img_url", R.drawable.choice_shop_small);
		types.put("big_img_url",   R.drawable.choice_shop_big);
		types.put("id", 1);
		shopTypes.add(types);
		types = new HashMap<String, Object>();
		types.put("name", "超市");
		types.put("small_img_url", R.drawable.choice_market_small);
		types.put("big_img_url",   R.drawable.choice_market_big);
		types.put("id", 2);
		shopTypes.add(types);
		types = new HashMap<String, Object>();
		types.put("name", "便利店");
		types.put("small_img_url", R.drawable.choice_bld_small);
		types.put("big_img_url",   R.drawable.choice_bld_big);
		types.put("id", 3);
		shopTypes.add(types);
		types = new HashMap<String, Object>();	
		types.put("name", "其它");			
		types.put("small_img_url", R.drawable.choice_other_small);
		types.put("big_img_url", R.drawable.choice_other_big);
		types.put("id", 4);			
		shopTypes.add(types);
		return shopTypes;
	}
	/**
	 * 初始化距离列表的选择项
	 * @return 距离列表
	 */
	public static List<Map<String, Object>> initDistType() {
		// The ids match the labels in metres; for example "3KM" gives 3000.
		Map<String, Object> types = new HashMap<String, Object>();
		List<Map<String, Object>> shopTypes = new LinkedList<Map<String, Object>>();
		types.put("name", "2KM");
		types.put("small_img_url", R.drawable.shop_dist1);
		types.put("big_img_url",   R.drawable.shop_dist1_big);
		types.put("id", 2000);
		shopTypes.add(types);
		
		types = new HashMap<String, Object>();
		types.put("name", "3KM");
		types.put("small_img_url", R.drawable.shop_dist2);
		types.put("big_img_url",   R.drawable.shop_dist2_big);
		types.put("id", 3000);
		shopTypes.add(types);
		types = new HashMap<String, Object>();
		types.put("name", "5KM");
		types.put("small_img_url", R.drawable.shop_dist3);
		types.put("big_img_url",   R.drawable.shop_dist3_big);
		types.put("id", 5000);
		shopTypes.add(types);
		
		types = new HashMap<String, Object>();
		types.put("name", "全城");
		types.put("small_img_url", R.drawable.shop_dist4);
		types.put("big_img_url",   R.drawable.shop_dist4_big);
		// The "全城" entry uses id 0 rather than a distance, so it is the one id here that does not
		// equal its label in metres.
		types.put("id", 0);
		shopTypes.add(types);
		
		return shopTypes;
	}
	
	/**
	 * 初始化排序的选择项
	 * @return 排序列表
	 */
	public static List<Map<String, Object>> initOrderType() {
		// Two fixed choices: "最新" with id 1 and "最热" with id 2.
		List<Map<String, Object>> orderTypes = new LinkedList<Map<String, Object>>();
		Map<String, Object> types = new HashMap<String, Object>();
		types.put("name", "最新");			
		types.put("small_img_url", R.drawable.choice_new_small);
		types.put("big_img_url", R.drawable.choice_new_big);
		types.put("id", 1);			
		orderTypes.add(types);
		types = new HashMap<String, Object>();	
		types.put("name", "最热");			
		types.put("small_img_url", R.drawable.choice_hot_small);
		types.put("big_img_url", R.drawable.choice_hot_big);
		types.put("id", 2);			
		orderTypes.add(types);
		return orderTypes;
	}
	
	/**
	 * Same layout and ids as initOrderType, except that the first label is "降价商品". That entry also
	 * reuses the "new" drawables, so id 1 alone does not show which list a choice came from.
	 */
	public static List<Map<String, Object>> initLowerOrderType() {
		List<Map<String, Object>> orderTypes = new LinkedList<Map<String, Object>>();
		Map<String, Object> types = new HashMap<String, Object>();
		
		types.put("name", "降价商品");			
		types.put("small_img_url", R.drawable.choice_new_small);
		types.put("big_img_url", R.drawable.choice_new_big);
		types.put("id", 1);			
		orderTypes.add(types);
		
		types = new HashMap<String, Object>();	
		types.put("name", "最热");			
		types.put("small_img_url", R.drawable.choice_hot_small);
		types.put("big_img_url", R.drawable.choice_hot_big);
		types.put("id", 2);			
		orderTypes.add(types);
		
		return orderTypes;
	}
	
}
