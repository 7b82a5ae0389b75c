/*
 * Shows one commodity's details and lets the user set a price-drop alert, set a repeat-purchase
 * reminder, pick a spec, order at once or add the item to the shopping cart. onCreate reads the
 * commodity, shop and price-log ids from the launching intent and starts the detail query.
 * fillView fills the views from a result map, wires the two fold-out panels, the image gallery and
 * the description link, and ends in dispOrderButton. dispOrderButton enables or disables the order
 * and cart buttons and builds the cart item from the chosen spec. The two save listeners check
 * input, call a web service on a new thread and report back through saveHandler. Button tags hold
 * state: on btnPrice and btnBuy "1" means the panel is open, and on the two confirm buttons "1"
 * means a setting already exists, which picks TYPE 3 instead of 1.
 */
package com.elravo.fingertip.activity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elravo.JSONObject;
import com.elravo.androidfmk.ui.AsyncDataActivity;
import com.elravo.androidfmk.ui.control.CbImageShow;
import com.elravo.androidfmk.utils.FingerTipUtil;
import com.elravo.androidfmk.utils.InfoConf;
import com.elravo.androidfmk.utils.ScrollViewUtil;
import com.elravo.androidfmk.utils.WebserviceUtil;
import com.elravo.fingertip.R;
import com.elravo.fingertip.activity.order.ShoppingCartActivity;
import com.elravo.fingertip.entity.ShoppingCartItem;
import com.elravo.fingertip.services.ShoppingCartService;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 商品详细界面
 */
public class CommodityDetailActivity extends AsyncDataActivity{

    /**
     * 商品名称控件
     */
    private TextView commodityName;
    /**
     * 商品价格控件
     */
    private TextView thPrice;
    
    /**
     * 降价设定View
     */
    private LinearLayout lowerLayout;
    /**
     * 购买商品设定View
     */
    private LinearLayout assLayout;
    
    /**
     * 降价设定确认按钮
     */
    private Button lowerConfBtn;
    /**
     * 购买商品设定确认按钮
     */
    private Button assConfBtn;
    
    /**
     * Last buy date of the repeat-purchase setting; every change is copied into year, month and
     * day, which is what SaveAssInfo sends.
     */
    private DatePicker  buyTime;
    
    /**
     * Repeat interval in days, sent as BUY_DAYS; it must pass FingerTipUtil.isNumber before a save
     * starts.
     */
    private EditText buyDay;
    
    /**
     * 期望价格
     */
    private EditText expectPrice;
    
    /**
     * 商家名称
     */
    private TextView shopName;
    
    /**
     * 商品编号
     */
    private String commodityId;
    
    
    /**
     * Detail map last given to fillView; it also decides whether the confirm buttons start with
     * tag "1" and with saved values.
     */
    private Map<String, Object> infoMap = new HashMap<String, Object>();
    
    /**
     * Request map of the two save actions; onCreate builds its detail query in a local of the same
     * name, so this field is only filled by the save listeners.
     */
    private Map<String, Object> params = new HashMap<String, Object>();
    
    /**
     * Date sent as LAST_BUY_DATE, joined as year-month-day without zero padding, so month 3 and
     * day 5 end in "-3-5".
     */
    private int year;
    private int month;
    private int day;
    
    /**
     * 保存配置事件Handler
     */
    private Handler saveHandler;
    
    private List<Map<String, Object>> imgMaps;
    
    /**
     * Gallery fed with pairs of normal and large image URLs in fillView.
     */
    private CbImageShow imageShow;
    
    /**
     * btnBuy folds assLayout in or out and btnPrice does the same for lowerLayout; each arrow
     * shows right when closed and down when open.
     */
    private View btnBuy;
    private ImageView btnBuyArrow;
    private View btnView;
    private View btnPrice;
    private ImageView btnPriceArrow;
    /**
     * Spec row and its divider are shown only when the detail map has a non-empty
     * SUB_COMMODITY_LIST.
     */
    private View btnSpec;
    private ImageView splitSpec;
    private View btnOrder;
    private View btnCar;
    private TextView tvSpecTip;
    private TextView tvSpecValue;
    /**
     * Scrolled to the bottom of its inner layout after every panel toggle so that the opened panel
     * comes into view.
     */
    private ScrollView comm_detail_scroll;
    private LinearLayout comm_detail_scroll_inner;
    /**
     * Stays 0 when the intent carries no shopId; sent with the detail query and passed on to the
     * delivery screen.
     */
    private Long shopId = 0L;
    private LinearLayout deliveryOrgLayout;
    /**
     * True only when ONLINE equals 1; while false, dispOrderButton disables both the order and the
     * cart button.
     */
    private boolean online = false;   
    
    /**
     * 商品活动类型,如果ass就直接进入周期性购买设定
     */
    private String activityType;
    /**
     * When true, ordering is blocked until selectSpec holds a value.
     */
    private boolean haveSpec = false;
    /**
     * Sub-commodity entries taken from SUB_COMMODITY_LIST when that list is non-empty.
     */
    private List<Map<String, Object>> subCommodityList;
    /**
     * Spec value from the "specInfo" extra, which overwrites this default and may leave it null;
     * it is matched against each sub-commodity's SPECVALUE.
     */
    private String selectSpec = "";
    /**
     * One cart item, rebuilt by each dispOrderButton call and added by both the order and the cart
     * button.
     */
    private ShoppingCartItem item = new ShoppingCartItem();
    /**
     * Large image URLs, paired by position with PIC_LIST and appended as images to the description
     * page.
     */
    List<String> bigList = null;
    /**
     * Map the cart item is built from: the detail map itself, or the matching SUB_COMMODITY once a
     * spec is chosen.
     */
    private Map<String, Object> selectCommodity;
    
    /**
     * Hidden from the start; fillView shows it only when both RATE_MONEY and RATE_SCORE are
     * non-empty.
     */
    private View commodityScoreLY = null;
    private TextView commodityScoreTxt = null;
    
    /**
     * Binds every view, reads the intent extras and starts the detail query. The commodityId extra
     * must be a decimal number, because Long.valueOf throws NumberFormatException on null or on
     * any other text.
     */
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commodity_detail);
        TextView activityTitleTxt = (TextView) findViewById(R.id.titleTxt);
        // Long titles stay on one line and are cut with an ellipsis at the end.
        activityTitleTxt.setSingleLine();
        activityTitleTxt.setEllipsize(TextUtils.TruncateAt.END);
        comm_detail_scroll = (ScrollView) findViewById(R.id.comm_detail_scroll);
        comm_detail_scroll_inner= (LinearLayout) findViewById(R.id.contentLayout);
        commodityName = (TextView) findViewById(R.id.tvCommodityName);
        thPrice = (TextView) findViewById(R.id.tvCommodityPrice);
        buyTime = (DatePicker) findViewById(R.id.buyTime);
        buyDay = (EditText) findViewById(R.id.buyDay);
        commodityScoreLY = findViewById(R.id.commodityScoreLY);
        commodityScoreLY.setVisibility(View.GONE);
        shopName = (TextView) findViewById(R.id.shopName);
        commodityScoreTxt = (TextView) findViewById(R.id.commodityScore);
        
        lowerConfBtn = (Button) findViewById(R.id.lowerConfBtn);
        assConfBtn = (Button) findViewById(R.id.assConfBtn);
        expectPrice = (EditText) findViewById(R.id.expPrice);
        imageShow = (CbImageShow) findViewById(R.id.imageShow);
        lowerLayout = (LinearLayout) findViewById(R.id.lowerLayout);
        assLayout = (LinearLayout) findViewById(R.id.assLayout);
        btnBuy=findViewById(R.id.btnBuy);
        btnBuyArrow=(ImageView) findViewById(R.id.btnBuyArrow);
        btnView=findViewById(R.id.btnView);
        btnPrice=findViewById(R.id.btnPrice);
        btnPriceArrow=(ImageView) findViewById(R.id.btnPriceArrow);
        btnSpec=findViewById(R.id.btnSpec);
        splitSpec=(ImageView) findViewById(R.id.split_spec);
        btnOrder=findViewById(R.id.btnOrder);
        btnCar=findViewById(R.id.btnCar);
        tvSpecTip=(TextView)findViewById(R.id.tvSpecTip);
        tvSpecValue=(TextView)findViewById(R.id.tvSpecValue);
        
        deliveryOrgLayout = (LinearLayout)findViewById(R.id.deliveryOrgLayout);
        setHeadName("商品详情");
        initHeadView();
        addShopCartView(this);
        
        Intent intent = getIntent();
        commodityId = intent.getStringExtra("commodityId");
        activityType = intent.getStringExtra("activityType");
        selectSpec=intent.getStringExtra("specInfo");
        
        String priceLogId = intent.getStringExtra("priceLogId");
        // Any priceLogId that isNumber rejects becomes "0", so the Long.valueOf call below always
        // receives digits.
        if(!FingerTipUtil.isNumber(priceLogId))  {
            priceLogId = "0";
        }
        // A missing shopId gives 0; a present one must parse as a long.
        shopId = intent.getStringExtra("shopId") != null ? Long.valueOf(intent.getStringExtra("shopId")) : 0L;
        
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("COMMODITY_ID", Long.valueOf(commodityId));
        params.put("SHOP_ID", shopId);
        params.put("TYPE", 0);
        
        params.put("COMMODITY_PRICE_LOG_ID", Long.valueOf(priceLogId));
        startDataLoad(InfoConf.QUERY_COMM_DETAIL, params);
        
        // The no-argument Handler binds to the looper of the thread that creates it, here the main
        // thread, so handleMessage may change views even though the save threads send to it. what
        // 1 stands for the price panel and 2 for the repeat-buy panel; arg1 1 marks success and
        // folds that panel in.
        saveHandler = new Handler(){
            public void handleMessage(Message msg){
                if(msg.arg1==1) {
                    if(msg.what == 1) {
                        lowerLayout.setVisibility(View.GONE);
                        btnPriceArrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow_right));
                    } else if(msg.what == 2) {
                        assLayout.setVisibility(View.GONE);
                        btnBuyArrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow_right));
                    }
                }
                // The toast is shown for success and for failure alike, with the text the save
                // thread put in obj.
                FingerTipUtil.showToast(getApplicationContext(),msg.obj.toString());
            }
        };
        // Records an analytics event when the page opens.
        MobclickAgent.onEvent(this,"10202");
    }
    
    /**
     * 填充界面方法
     */
    public void fillView(final Map<String,Object> data){
       
        this.infoMap = data;
        commodityName.setText(infoMap.get("COMMODITY_NAME").toString());
        thPrice.setText(infoMap.get("NEW_PRICE").toString());
        // The expected price starts at the current price and is replaced by EXP_PRICE when an
        // alert already exists.
        expectPrice.setText(infoMap.get("NEW_PRICE").toString());
        shopName.setText(infoMap.get("SHOP_NAME").toString());
        
        String rateMoney = null;
        String rateScore = null;
        if(infoMap.get("RATE_MONEY") != null) {
            rateMoney = infoMap.get("RATE_MONEY").toString();
        }
        
        if(infoMap.get("RATE_SCORE") != null) {            
            rateScore = infoMap.get("RATE_SCORE").toString();
        }
        
        // Both values must be non-empty; RATE_MONEY "100" with RATE_SCORE "5" gives "满100元积5分".
        if(rateMoney != null && !"".equals(rateMoney) && rateScore != null && !"".equals(rateScore)) {
            commodityScoreLY.setVisibility(View.VISIBLE);
            commodityScoreTxt.setText("满" +rateMoney + "元积" + rateScore + "分");
        }
        
        String deliveryName = "";
        
        if(data.get("DELIVERY_NAME")!=null)
        {
            deliveryName = data.get("DELIVERY_NAME").toString();
        }
        // The delivery row opens the shop's delivery screen only when DELIVERY_NAME is non-empty;
        // otherwise a tap shows a toast.
        if(!"".equals(deliveryName)) {
            ((TextView)findViewById(R.id.tvSendType)).setText(data.get("DELIVERY_NAME").toString());
            deliveryOrgLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // FLAG_ACTIVITY_CLEAR_TOP reuses an existing delivery screen in the task and
                    // clears the activities above it.
                    Intent intent = new Intent(CommodityDetailActivity.this, ShopDeliveryOrgActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("SHOP_ID", shopId);
                    startActivity(intent);
                }});
        } else {
            deliveryOrgLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    FingerTipUtil.showToast(getApplicationContext(), "此商家暂无配送方式!");
                }});
        }        
        
        // Tag "0" means the price panel is closed; it starts closed each time fillView runs.
        btnPrice.setTag("0");
        btnPrice.setOnClickListener(
        		new View.OnClickListener() { 
                        @Override 
                        public void onClick(View v)  {
                        	MobclickAgent.onEvent(CommodityDetailActivity.this,"10205");
                        	// Opening or closing one panel always closes the other and resets its
                        	// tag, so at most one panel is open.
                        	assLayout.setVisibility(View.GONE);
                        	btnBuyArrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow_right));
                        	btnBuy.setTag("0");
                        	
                            if(v.getTag().toString().equals("0")){
        		        		lowerLayout.setVisibility(View.VISIBLE);
        		        		btnPriceArrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
        		        		btnPrice.setTag("1");
        		        	}else{
        		        		lowerLayout.setVisibility(View.GONE);
        		        		btnPriceArrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow_right));
        		        		btnPrice.setTag("0");
        		        	}
        		        	ScrollViewUtil.scrollToBottom(comm_detail_scroll, comm_detail_scroll_inner);
                        } 
        			}
        );
        
        btnBuy.setTag("0");
        btnBuy.setOnClickListener(
        		new View.OnClickListener() { 
                        @Override 
                        public void onClick(View v)  {
                        	// Same rule as the price header: the price panel is closed first, then
                        	// the repeat-buy panel toggles.
                        	lowerLayout.setVisibility(View.GONE);
                        	btnPriceArrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow_right));
                        	btnPrice.setTag("0");
                        	
                            if(v.getTag().toString().equals("0")){
        		        		assLayout.setVisibility(View.VISIBLE);
        		        		btnBuyArrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
        		        		btnBuy.setTag("1");
        		        	}else{
        		        		assLayout.setVisibility(View.GONE);
        		        		btnBuyArrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow_right));
        		        		btnBuy.setTag("0");
        		        	}
        		        	ScrollViewUtil.scrollToBottom(comm_detail_scroll, comm_detail_scroll_inner);
                        } 
        			}
        );

        // Tag "0" means no setting exists yet; the save then sends TYPE 1 and reports "设置", while
        // tag "1" sends TYPE 3 and reports "修改".
        lowerConfBtn.setTag("0");
        assConfBtn.setTag("0");
        
        // A MEMBER_SUB_ID marks an existing price alert, and EXP_PRICE must then be present.
        if(infoMap.get("MEMBER_SUB_ID")!=null){
            lowerConfBtn.setTag("1");
            expectPrice.setText(infoMap.get("EXP_PRICE").toString());
        }
        
        // The calendar starts at the current date and moves to LAST_BUY_TIME only when a
        // repeat-buy setting exists and that value parses as yyyy-MM-dd.
        Calendar c = Calendar.getInstance();
        if(infoMap.get("COMMODITY_BUY_ID")!=null){
            assConfBtn.setTag("1");
            buyDay.setText(infoMap.get("BUY_DAYS").toString());
            Date buyDate = FingerTipUtil.parseStrToDate(infoMap.get("LAST_BUY_TIME").toString(), "yyyy-MM-dd");
            if(buyDate!=null) {
                c.setTime(buyDate);
            }
        }
            
        // month holds the 1-based month; DatePicker works with 0-based months
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH)+1;
        day = c.get(Calendar.DAY_OF_MONTH);
        // The listener keeps the fields in step with the picker, so a save never has to read the
        // picker; picking the third month gives monthOfYear 2 and month 3.
        buyTime.init(year,month-1,day,new DatePicker.OnDateChangedListener(){
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear,
                    int dayOfMonth) {
                CommodityDetailActivity.this.year=year;
                CommodityDetailActivity.this.month=monthOfYear+1;
                CommodityDetailActivity.this.day=dayOfMonth;
            }
        });
        
        lowerConfBtn.setOnClickListener(new SaveLowerInfo());
        assConfBtn.setOnClickListener(new SaveAssInfo());
        
        // performClick runs the listeners set above, so this has to come after them; "ass" opens
        // the repeat-buy panel and "lower" the price panel.
        if(activityType!=null&&activityType.equals("ass"))
        	btnBuy.performClick();
        else if(activityType!=null&&activityType.equals("lower"))
            btnPrice.performClick();
        
        // The gallery is filled only when PIC_LIST is non-empty.
        if(data.get("PIC_LIST") != null && ((List)data.get("PIC_LIST")).size() > 0) {
            List<String> normallList  = (List)data.get("PIC_LIST");
            bigList = (List)data.get("BIGPIC_LIST");
            // A missing or shorter or longer BIGPIC_LIST falls back to PIC_LIST, so bigList.get(i)
            // is in range for every index of normallList.
            if(bigList == null || normallList.size() != bigList.size())
            {
                bigList = (List)data.get("PIC_LIST");
            }
            int i = 0;
            for(String url : normallList) {
                // Null URLs are skipped but i still advances, so normal and large URLs stay paired
                // by position.
                if(url != null) {
                    imageShow.addImageUrl(url,bigList.get(i));
                }
                i++;
            }
            imageShow.startShow(this,true,200,200);
        }
        
        // Opens the description page with DESC plus one img tag per large image; DESC null with
        // images a and b gives "<br/><img src='a' /><br/><img src='b' /><br/>".
        btnView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                MobclickAgent.onEvent(CommodityDetailActivity.this,"10203");
                Intent intent = new Intent(CommodityDetailActivity.this,CommodityDescActivity.class);
                intent.putExtra("ESHOP_URL", (String)data.get("ESHOP_URL"));
                String desc = (String)data.get("DESC");
                if(bigList!=null && bigList.size()>0)
                {
                    // A null DESC becomes "" first, since joining a null String with + would put
                    // the text "null" into the page.
                    if(desc == null || "".equals(desc))
                    {
                        desc = "";
                    }
                    desc+="<br/>";
                    for(String imgUrl : bigList)
                    {
                        desc += "<img src='"+imgUrl+"' /><br/>";
                    }
                }
                intent.putExtra("DESC", desc);
                
                startActivity(intent);
            }
            
        });
        
        // ONLINE must be an Integer when present, because of the cast.
        if(data.get("ONLINE")!=null && (Integer)data.get("ONLINE")==1)
        {
            online=true;
        }else{
            online=false;
        }
        if(data.get("SUB_COMMODITY_LIST")!=null&&((List)data.get("SUB_COMMODITY_LIST")).size()>0)
        {
            haveSpec=true;
            subCommodityList=(List<Map<String,Object>>) data.get("SUB_COMMODITY_LIST");
        }
        else
        {
            haveSpec=false;
        }
        if(haveSpec)
        {
            btnSpec.setVisibility(View.VISIBLE);
            splitSpec.setVisibility(View.VISIBLE);
            btnSpec.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v)
                {
                    MobclickAgent.onEvent(CommodityDetailActivity.this,"10204");
                    // The spec screen receives the inherited dataMap as a JSON string under
                    // "commodityinfo".
                    startActivity(new Intent(CommodityDetailActivity.this,CommoditySpecActivity.class).putExtra("commodityinfo", JSONObject.toJsonStringFromMap(dataMap, false)));
                }
                
            });
        }
        else
        {
            btnSpec.setVisibility(View.GONE);
            splitSpec.setVisibility(View.GONE);
        }
        
        
        // selectCommodity points at the same map as data, so MAIN_PIC is written into the detail
        // map itself: the first PIC_LIST entry, or "" when there is none.
        selectCommodity=data;
        if(selectCommodity.get("PIC_LIST")!=null&&((List)selectCommodity.get("PIC_LIST")).size()>0)
        {
            selectCommodity.put("MAIN_PIC", ((List)selectCommodity.get("PIC_LIST")).get(0));
        }
        else
        {
            selectCommodity.put("MAIN_PIC","");
        }
        
        // Has to run last, because it reads online, haveSpec and selectCommodity as set above.
        dispOrderButton();
        
    }
    /**
     * Chooses one of three states: offline, where both buttons are disabled; online with specs but
     * none chosen, where both prompt for a spec; otherwise both are enabled and the cart item is
     * rebuilt. The spec labels are reset first, so "已选择" shows only in the last case when a spec
     * is set.
     */
    private void dispOrderButton()
    {
        tvSpecTip.setText("请选择");
        tvSpecValue.setText("");
        if(online)
        {
            
            if(haveSpec&&(selectSpec==null||selectSpec.equals("")))
            {
                btnOrder.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_big_btn_disable));
                btnOrder.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v)
                    {
                        FingerTipUtil.showToast(CommodityDetailActivity.this, "请先选择规格");
                    }
                    
                });
                
                btnCar.setBackgroundDrawable(getResources().getDrawable(R.drawable.yellow_big_btn_disable));
                btnCar.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v)
                    {
                        FingerTipUtil.showToast(CommodityDetailActivity.this, "请先选择规格");
                    }
                    
                });
            }
            else
            {
                if(selectSpec!=null&&!selectSpec.equals(""))
                {
                    // Looks for the sub-commodity whose SPECVALUE equals selectSpec; if none
                    // matches, selectCommodity stays the detail map.
                    for(Map<String,Object> subcommodity:(List<Map<String,Object>>)dataMap.get("SUB_COMMODITY_LIST"))
                    {
                        String specValue=(String) subcommodity.get("SPECVALUE");
                        if(selectSpec.equals(specValue))
                        {
                            selectCommodity=(Map<String, Object>) subcommodity.get("SUB_COMMODITY");
                            // PRICE holds hundredths and becomes a two-decimal string rounded
                            // down: "1999" gives "19.99" and "1999.5" gives "19.995", then
                            // "19.99".
                            selectCommodity.put("NEW_PRICE",
                            		new BigDecimal(selectCommodity.get("PRICE").toString()).divide(new BigDecimal("100")).setScale(2, BigDecimal.ROUND_FLOOR).toString());
                            // The sub-commodity's own id moves to OLD_COMMODITY_ID while
                            // COMMODITY_ID and SHOP_ID take the parent's values, so the cart item
                            // carries both ids.
                            selectCommodity.put("OLD_COMMODITY_ID", selectCommodity.get("COMMODITY_ID"));
                            selectCommodity.put("COMMODITY_ID", dataMap.get("COMMODITY_ID"));
                            selectCommodity.put("SHOP_ID", dataMap.get("SHOP_ID"));
                            break;
                        }
                    }
                }
                // The amount is always 1. Every other field falls back to 0 or "" through
                // getValue, and the picture comes from dataMap's MAIN_PIC, not from the chosen
                // sub-commodity.
                item.setAmount(1);

                item.setCommodityId(FingerTipUtil.getValue(selectCommodity,"COMMODITY_ID",0L));
                item.setOldcommodityId(FingerTipUtil.getValue(selectCommodity,"OLD_COMMODITY_ID",0L));
                item.setCommodityName(FingerTipUtil.getValue(selectCommodity,"COMMODITY_NAME",""));
                item.setCreateTime(new Date());
                item.setInnage(FingerTipUtil.getValue(selectCommodity,"INNAGE",0L).intValue());
                item.setPicUrl(FingerTipUtil.getValue(dataMap,"MAIN_PIC",""));
                // NEW_PRICE is parsed as a decimal string, with "0" as the fallback, and stored as
                // a double.
                item.setPrice(new BigDecimal(FingerTipUtil.getValue(selectCommodity,"NEW_PRICE","0")).doubleValue());
                item.setShopId(FingerTipUtil.getValue(selectCommodity,"SHOP_ID",0L));
                item.setShopName(FingerTipUtil.getValue(selectCommodity,"SHOP_NAME",""));

                if(selectSpec!=null&&!selectSpec.equals(""))
                {
                    item.setSpec(selectSpec);
                    tvSpecTip.setText("已选择");
                    tvSpecValue.setText(selectSpec);
                }
                
                btnOrder.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_big_btn));
                btnOrder.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v)
                    {
                        // A result with a code other than 1 shows its info text; a result without
                        // a code counts as success and opens the cart, bringing an existing cart
                        // screen to the front.
                        ShoppingCartService shopcart=new ShoppingCartService();
                        Map<String, Object> getInfo = shopcart.addOrApdateItem(item);
                        if(getInfo.get("code") != null && (Integer)getInfo.get("code") != 1) {
                            FingerTipUtil.showToast(CommodityDetailActivity.this,(String)getInfo.get("info"));
                        }
                        else
                        {
                            MobclickAgent.onEvent(CommodityDetailActivity.this,"10207");
                            startActivity(new Intent(CommodityDetailActivity.this,ShoppingCartActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                        }
                    }
                    
                });
                btnCar.setBackgroundDrawable(getResources().getDrawable(R.drawable.yellow_big_btn));
                btnCar.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v)
                    {

                        // Same check as the order button, but on success it stays on this page and
                        // confirms with a toast.
                        ShoppingCartService shopcart=new ShoppingCartService();
                        Map<String, Object> getInfo = shopcart.addOrApdateItem(item);
                        if(getInfo.get("code") != null && (Integer)getInfo.get("code") != 1) {
                            FingerTipUtil.showToast(CommodityDetailActivity.this,(String)getInfo.get("info"));
                        }
                        else
                        {
                            MobclickAgent.onEvent(CommodityDetailActivity.this,"10208");
                            FingerTipUtil.showToast(CommodityDetailActivity.this, "已成功加入购物车");
                        }
                    }
                    
                });
            }
        }
        else
        {
            // While offline, both buttons keep the disabled look and tell the user the item cannot
            // be bought online.
            btnOrder.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_big_btn_disable));
            btnOrder.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v)
                {
                    FingerTipUtil.showToast(CommodityDetailActivity.this, "此商品已下架或当前商场暂未开通网上购买");
                }
                
            });
            
            btnCar.setBackgroundDrawable(getResources().getDrawable(R.drawable.yellow_big_btn_disable));
            btnCar.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v)
                {
                    FingerTipUtil.showToast(CommodityDetailActivity.this, "此商品已下架或当前商场暂未开通网上购买");
                }
            });
        }
    }
    /**
     * Sends the price-drop alert. The number part of the pattern takes a positive whole number
     * without leading zeros, or a 0 with one or two decimals, each with at most two decimals:
     * "12", "12.5" and "0.99" pass, while "012" and "1.234" fail.
     */
    class SaveLowerInfo implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v)
        {
            if(expectPrice.getText()!= null
                    && !expectPrice.getText().toString().equals("") 
                    && Pattern.matches("^+?([1-9][0-9]*(\\.[0-9]{1,2})?|0\\.[0-9]{1,2})$", expectPrice.getText().toString())) {
                params = new HashMap<String, Object>();
                params.put("COMMODITY_ID",Long.valueOf(commodityId));
                params.put("WANT_PRICE",expectPrice.getText().toString());
                // TYPE 1 creates the alert and TYPE 3 changes one that already exists, chosen by
                // the confirm button's tag.
                params.put("TYPE",lowerConfBtn.getTag().toString().equals("0") ? 1:3);
                // The web service call runs off the main thread and the result comes back through
                // saveHandler. The thread sends the map built here even if another save replaces
                // the field meanwhile.
                final Map<String, Object> sent = params;
                new Thread(){
                    public void run(){
                        // RESULT "1" counts as success; any other value reports RESULTMSG after
                        // "操作失败:".
                        Map<String,Object> resultMap = WebserviceUtil.callWSMap("subLowPriceInfo", sent, 
                                FingerTipUtil.getPer(getApplicationContext()),
                                getApplicationContext());
                        Message msg = new Message();
                        msg.what=1;
                        if(resultMap.get("RESULT").toString().equals("1")) {
                            msg.arg1=1;
                            // The text is chosen from the tag before the tag becomes "1", so the
                            // first save says "设置" and later saves say "修改" and send TYPE 3.
                            msg.obj = (lowerConfBtn.getTag().toString().equals("0") ? "设置" : "修改")+"成功,此商品降价将第一时间通知您!";
                            lowerConfBtn.setTag("1");
                        }else{
                            msg.arg1=0;
                            msg.obj = "操作失败:" + resultMap.get("RESULTMSG");
                        }
                        // what 1 makes saveHandler fold in the price panel when arg1 is 1.
                        saveHandler.sendMessage(msg);
                    }
                }.start();
            }
            else {
                FingerTipUtil.showToast(getApplicationContext(), "请正确输入您的期望价格!");
            }
        }

    }
    
    /**
     * Sends the repeat-purchase reminder: last buy date, interval in days and TYPE 1 or 3 by the
     * confirm button's tag, with the same success and failure handling as the price alert.
     */
    class SaveAssInfo implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v)
        {
            if(buyDay.getText()!= null
                    && !buyDay.getText().toString().equals("") 
                    && FingerTipUtil.isNumber(buyDay.getText().toString())) {
                // The field params is replaced before the thread starts, and the thread sends the
                // map it was started with.
                params = new HashMap<String, Object>();
                params.put("COMMODITY_ID",Long.valueOf(commodityId));
                // Built from the fields the picker listener keeps, so it is the picked date,
                // unpadded.
                params.put("LAST_BUY_DATE", year+"-"+month+"-"+day);
                params.put("BUY_DAYS",Long.valueOf(buyDay.getText().toString()));
                params.put("TYPE", assConfBtn.getTag().toString().equals("0") ? 1 : 3);
                final Map<String, Object> sent = params;
                new Thread(){
                    public void run(){    
                        Map<String,Object> resultMap = WebserviceUtil.callWSMap("setBuyInfo", sent,FingerTipUtil.getPer(getApplicationContext()),getApplicationContext());
                        Message msg = new Message();
                        // arg1 starts at 0 and only a RESULT of "1" sets it to 1.
                        msg.arg1=0;
                        msg.what=2;
                        if(resultMap.get("RESULT").toString().equals("1")) {
                            msg.arg1=1;
                            // The analytics event is recorded only after a successful save.
                            MobclickAgent.onEvent(CommodityDetailActivity.this,"10206");
                            msg.obj = (assConfBtn.getTag().toString().equals("0") ? "设置" : "修改")+"成功,此商品会定时提醒您采购!";
                            // From here on, saves of this setting send TYPE 3 and report "修改".
                            assConfBtn.setTag("1");
                        }else{
                            msg.arg1=0;
                            msg.obj = "操作失败:" + resultMap.get("RESULTMSG");
                        }
                        // what 2 makes saveHandler fold in the repeat-buy panel on success.
                        saveHandler.sendMessage(msg);
                    }
                }.start();
            }
            else {
                FingerTipUtil.showToast(getApplicationContext(), "请输入您的购买周期!");
            }
        }

    }
}
