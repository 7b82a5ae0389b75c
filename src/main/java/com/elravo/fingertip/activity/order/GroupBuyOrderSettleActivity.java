/*
 * Drives checkout for the single group-buy item held in ShoppingCart.gourpBuy: onCreate reads that
 * item and an optional address id, then starts the "queryOrderSettleInfo" load with the shop and
 * address. fillView takes a map of ADDRESS, DELIVERYS and CHANNELS lists, fills the screen,
 * preselects the first delivery and pay option, and wires dialogs that let the user change them.
 * The fields addressId, deliveryId, payChannelId, channelCode and deliveryPrice hold the current
 * choices and are read by toCompleteOrder, which sends "saveGroupBuyOrder" on a worker thread. On
 * success the cart item is cleared and OrderSuccActivity opens; on failure completeHandler puts
 * the submit button back.
 */
package com.elravo.fingertip.activity.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.androidfmk.ui.AsyncDataActivity;
import com.elravo.androidfmk.utils.FingerTipUtil;
import com.elravo.androidfmk.utils.WebserviceUtil;
import com.elravo.fingertip.R;
import com.elravo.fingertip.activity.activity.GroupBuyDetailActivity;
import com.elravo.fingertip.dialog.IHintDialog;
import com.elravo.fingertip.dialog.OrderDeliveryDialog;
import com.elravo.fingertip.entity.ShoppingCart;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupBuyOrderSettleActivity extends AsyncDataActivity {
    /**
     * Assigned only at the end of fillView; the worker thread sends it an empty message after a
     * failed save so the button gets its label and listener back.
     */
    private Handler completeHandler;
    private Button subBtn;
    private ImageView deliverySetImg, channelSetImg;
    private EditText noteText;
    /**
     * Boxed so that null means "not chosen yet"; toCompleteOrder refuses to submit while
     * addressId, deliveryId or payChannelId is null.
     */
    private Long addressId, deliveryId, payChannelId,shopId;
    private String commodityName,channelCode;
    private long groupBuyId;
    /**
     * Always the price of one unit, since the item row shows a fixed amount of 1.
     */
    private Double price = 0.0; // 商品总金额
    /**
     * Set to 0 when price reaches the chosen option's FREE_PRICE, otherwise to its DELIVERY_PRICE.
     */
    private Double deliveryPrice = 0.0; // 配送费用
    private LinearLayout addressLayout, commodityItemContent;
    private OrderDeliveryDialog deliveryDialog,payDialog;
    private TextView totalMoney, deliveryPriceText, deliveryNameText, payNameText;
    private LinearLayout hasAddr, hasAddr1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_settle);
        setHeadName("提交团购订单");
        initHeadView();

        // With no group-buy item the screen closes, and the else branch's view lookups and data
        // load never run.
        if(ShoppingCart.gourpBuy == null){ //团购信息为空
            FingerTipUtil.showToast(this.getApplicationContext(), "团购商品不能为空！");
            finish();
        }else{ //团购信息不为空
            Intent intent = getIntent();
            
            // Boxed into the Long field, whose toString() is later passed as the "shopId" extra.
            shopId = (long) ShoppingCart.gourpBuy.getShopId();
            groupBuyId = ShoppingCart.gourpBuy.getGroupBuyId();
            commodityName = ShoppingCart.gourpBuy.getCommodityName();
            price = ShoppingCart.gourpBuy.getGroupBuyPrice().doubleValue();
            // The extra arrives as a string; when absent addressId stays null and the load sends a
            // null DELIVERY_ADDR_ID. A non-numeric value makes Long.valueOf throw.
            addressId = intent.getStringExtra("addressId")!=null?Long.valueOf(intent.getStringExtra("addressId")):null;
            
            addressLayout = (LinearLayout) this.findViewById(R.id.addressLayout);
            commodityItemContent = (LinearLayout) this.findViewById(R.id.commodityItemContent);
            deliverySetImg = (ImageView) this.findViewById(R.id.deliverySetImg);
            channelSetImg = (ImageView) this.findViewById(R.id.channelSetImg);
            noteText = (EditText) this.findViewById(R.id.noteText);
            totalMoney = (TextView) this.findViewById(R.id.totalMoney);
            subBtn = (Button) this.findViewById(R.id.subBtn);
            deliveryPriceText = (TextView) this.findViewById(R.id.deliveryPrice);
            deliveryNameText = (TextView) this.findViewById(R.id.deliveryName);
            payNameText = (TextView) this.findViewById(R.id.payName);
            hasAddr = (LinearLayout) this.findViewById(R.id.hasAddr);
            hasAddr1 = (LinearLayout) this.findViewById(R.id.hasAddr1);
            
            // The load sends SHOP_ID and DELIVERY_ADDR_ID, so a chosen address id can be sent
            // along with the shop.
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("SHOP_ID", shopId);
            param.put("DELIVERY_ADDR_ID", addressId);
            startDataLoad("queryOrderSettleInfo", param);
        }
    }

    @Override
    public void fillView(Map<String, Object> data) {
        // Unchecked casts; a missing key gives a null list, and each section below checks for null
        // or empty before use.
        final List<Map<String, Object>> address = (List<Map<String, Object>>)data.get("ADDRESS");
        final List<Map<String, Object>> channels = (List<Map<String, Object>>)data.get("CHANNELS");
        final List<Map<String, Object>> delierys = (List<Map<String, Object>>)data.get("DELIVERYS");
        
        //填充地址信息
        if(address == null || address.size() == 0){
            // No address: show the hasAddr block instead of the details; addressId keeps the value
            // set in onCreate.
            hasAddr.setVisibility(View.VISIBLE);
            hasAddr1.setVisibility(View.GONE);
        }else{
            hasAddr.setVisibility(View.GONE);
            hasAddr1.setVisibility(View.VISIBLE);
            // Only the first address is shown, and its DELIVERY_ADDR_ID replaces addressId so the
            // submitted id matches what is on screen.
            Map<String, Object> addr = address.get(0);
            ((TextView)this.findViewById(R.id.recieverName)).setText(addr.get("RECEIVER_NAME").toString());
            ((TextView)this.findViewById(R.id.tel)).setText(addr.get("RECEIVER_TEL").toString());
            ((TextView)this.findViewById(R.id.address)).setText(addr.get("ADDR").toString());
            addressId = Long.valueOf(addr.get("DELIVERY_ADDR_ID").toString());
        }
        // Opens the address screen with CLEAR_TOP, passing "groupBuy" and the shop id as a string.
        addressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupBuyOrderSettleActivity.this, OrderAddressActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("type", "groupBuy");
                intent.putExtra("shopId", shopId.toString());
                startActivity(intent);
            }
        });
        
        //填充商品信息
        View itemView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.order_settle_item, null);
        // Builds the one item row from the cart item: name, a fixed amount of "1" and the unit
        // price with a ￥ prefix.
        TextView commodityName = (TextView)itemView.findViewById(R.id.commodityName);
        TextView amount = (TextView)itemView.findViewById(R.id.amount);
        TextView commodityPrice = (TextView)itemView.findViewById(R.id.commodityPrice);
        LinearLayout cItemView = (LinearLayout)itemView.findViewById(R.id.itemView);
        // The row and name views carry the shop id and group-buy id as tags.
        cItemView.setTag(shopId);
        commodityName.setTag(groupBuyId);
        commodityName.setText(this.commodityName);
        amount.setText("1");
        commodityPrice.setText("￥"+price);
        cItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // REORDER_TO_FRONT brings an existing detail screen forward; the id is read from
                // the cart at click time and sent as a string.
                Intent intent = new Intent(GroupBuyOrderSettleActivity.this, GroupBuyDetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("GROUP_BUY_ID", ShoppingCart.gourpBuy.getGroupBuyId()+"");
                startActivity(intent);
            }
        });

        // Appends the row to commodityItemContent.
        commodityItemContent.addView(itemView);
        ((TextView)this.findViewById(R.id.cTotalMoney)).setText("￥"+price);
        
        //填充配送信息
        if(delierys != null && delierys.size() > 0){
            // The first delivery option is preselected. Example: price 30.0, FREE_PRICE 25,
            // DELIVERY_PRICE 5 gives deliveryPrice 0 and a total of 30.0; with price 20.0 it gives
            // 5.0 and a total of 25.0.
            Map<String, Object> delMap = delierys.get(0);
            deliveryId = Long.valueOf(delMap.get("DELIVERY_ORG_ID").toString());
            deliveryNameText.setText(delMap.get("DELIVERY_NAME").toString());
            Double oldDelPrice = Double.valueOf(delMap.get("DELIVERY_PRICE").toString());
            deliveryPrice = price >= Double.valueOf(delMap.get("FREE_PRICE").toString()).doubleValue()?0:oldDelPrice;
            // The fee is shown as a bare number, with no ￥ prefix.
            deliveryPriceText.setText(""+deliveryPrice);
            
            deliverySetImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new dialog is made on each click; the field keeps the latest one so an
                    // option's click listener can dismiss it.
                    deliveryDialog = new OrderDeliveryDialog(GroupBuyOrderSettleActivity.this);
                    deliveryDialog.showDialog("选择配送方式", new IHintDialog() {
                        @Override
                        public void showWindowDetail(Window window) {
                            LinearLayout content = (LinearLayout) window.findViewById(R.id.content);
                            // One row per delivery option; the row shows the raw DELIVERY_PRICE
                            // even when the free threshold would make it 0.
                            for(final Map<String, Object> map : delierys){
                                View itemView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.order_delivery_item, null);
                                ((TextView)itemView.findViewById(R.id.itemName)).setText(map.get("DELIVERY_NAME").toString());
                                ((TextView)itemView.findViewById(R.id.itemPrice)).setText("￥"+map.get("DELIVERY_PRICE"));
                                ((TextView)itemView.findViewById(R.id.itemDesc)).setText(map.get("NOTE").toString());
                                ((LinearLayout)itemView.findViewById(R.id.itemView)).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        MobclickAgent.onEvent(GroupBuyOrderSettleActivity.this, "10108"); //选择配送方式
                                        // Choosing an option repeats the preselect rule for that
                                        // map and refreshes both the fee and the total.
                                        deliveryId = Long.valueOf(map.get("DELIVERY_ORG_ID").toString());
                                        deliveryNameText.setText(map.get("DELIVERY_NAME").toString());
                                        Double oldDelPrice = Double.valueOf(map.get("DELIVERY_PRICE").toString());
                                        deliveryPrice = price >= Double.valueOf(map.get("FREE_PRICE").toString()).doubleValue()?0:oldDelPrice;
                                        deliveryPriceText.setText(""+deliveryPrice);
                                        // Numeric addition happens before the string join, so 20.0
                                        // and 5.0 show as "25.0".
                                        totalMoney.setText(price+deliveryPrice+"");
                                        deliveryDialog.dismissDialog();
                                    }
                                });
                                content.addView(itemView);
                            }
                        }
                    });
                }
            });
        }else{
            // With no delivery options deliveryId stays null, so submitting stops at the delivery
            // check.
            deliverySetImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FingerTipUtil.showToast(getApplicationContext(), "此店铺暂无配送方式");
                }
            });

        }
        
        //填充支付方式
        if(channels != null && channels.size()>0){
            // The first pay channel is preselected; its id and CHANNEL_CODE are both sent on
            // submit and passed on to the success screen.
            Map<String, Object> channelMap = channels.get(0);
            payChannelId = Long.valueOf(channelMap.get("PAY_CHANNEL_ID").toString());
            channelCode= channelMap.get("CHANNEL_CODE").toString();
            payNameText.setText(channelMap.get("NAME").toString());
            
            channelSetImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same pattern as the delivery dialog: a fresh dialog per click, kept in a
                    // field so the chosen row can dismiss it.
                    payDialog = new OrderDeliveryDialog(GroupBuyOrderSettleActivity.this);
                    payDialog.showDialog("选择支付方式", new IHintDialog() {
                        @Override
                        public void showWindowDetail(Window window) {
                            LinearLayout content = (LinearLayout) window.findViewById(R.id.content);
                            for(final Map<String, Object> map : channels){
                                View itemView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.order_pay_item, null);
                                ((TextView)itemView.findViewById(R.id.itemName)).setText(map.get("NAME").toString());
                                ((TextView)itemView.findViewById(R.id.itemDesc)).setText(map.get("NOTE").toString());
                                ((LinearLayout)itemView.findViewById(R.id.itemView)).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        MobclickAgent.onEvent(GroupBuyOrderSettleActivity.this, "10109"); //选择支付方式
                                        // Unlike the delivery choice, changing the channel leaves
                                        // the total unchanged.
                                        payChannelId = Long.valueOf(map.get("PAY_CHANNEL_ID").toString());
                                        channelCode= map.get("CHANNEL_CODE").toString();
                                        payNameText.setText(map.get("NAME").toString());
                                        payDialog.dismissDialog();
                                    }
                                });
                                content.addView(itemView);
                            }
                        }
                    });
                }
            });
        } else {
            // With no channels payChannelId stays null, so submitting stops at the pay check.
            channelSetImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FingerTipUtil.showToast(getApplicationContext(), "此店铺暂无支付方式");
                }
            });
        }
        
        // Initial total uses the preselected fee, or 0.0 when there were no delivery options.
        totalMoney.setText(price+deliveryPrice+"");
        // The submit listener is only attached here, so the button does nothing until fillView has
        // run.
        subBtn.setOnClickListener(new toCompleteOrder());
        
        // Undoes the busy state set in toCompleteOrder: restores the label and attaches a fresh
        // submit listener.
        completeHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                subBtn.setText("提交团购订单");
                subBtn.setOnClickListener(new toCompleteOrder());
            }
        };
    }

    /**
     * Submit handler: checks the three required choices in order, toasting the first one missing,
     * then saves the order off the main thread.
     */
    class toCompleteOrder implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Context context = getApplicationContext();
            if (addressId == null) {
                FingerTipUtil.showToast(context, "请选择送货地址");
            } else if (deliveryId == null) {
                FingerTipUtil.showToast(context, "请选择配送方式");
            } else if (payChannelId == null) {
                FingerTipUtil.showToast(context, "请选择支付方式");
            } else {

                // Removing the listener keeps a second tap from sending a second order while this
                // one is in flight.
                subBtn.setText("团购订单提交中...");
                subBtn.setOnClickListener(null);

                Thread thread = new Thread() {
                    public void run() {
                        // The parameters are built inside the thread, from the field values at the
                        // moment it runs; the note is sent as text, empty if nothing was typed.
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("SHOP_ID", shopId);
                        params.put("DELIVERY_ADDR_ID", addressId);
                        params.put("DELIVERY_ORG_ID", deliveryId);
                        params.put("PAY_CHANNEL", payChannelId);
                        params.put("CHANNEL_CODE", channelCode);
                        params.put("NOTE", ""+noteText.getText());
                        params.put("GROUP_BUY_ID", ShoppingCart.gourpBuy.getGroupBuyId());

                        // Gives the worker thread its own Looper, which is quit and then looped at
                        // the end of run.
                        Looper.prepare();
                        // Blocking web-service call; it runs here rather than on the main thread.
                        Map<String, Object> resultMap = WebserviceUtil.callWSMap("saveGroupBuyOrder", params, FingerTipUtil.getPer(getApplicationContext()), getApplicationContext());

                        // Success is a RESULT whose string form is exactly "1"; any other value
                        // takes the failure branch.
                        if (resultMap.get("RESULT").toString().equals("1")) {
                            Intent intent = new Intent(GroupBuyOrderSettleActivity.this, OrderSuccActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("orderFormIds", resultMap.get("ORDER_FORM_IDS").toString());
                            intent.putExtra("orderMoney", resultMap.get("MONEY").toString());
                            intent.putExtra("payChannelId", ""+payChannelId);
                            intent.putExtra("channelCode", channelCode);
                            intent.putExtra("outTradeNo", resultMap.get("OUT_TRADE_NO").toString());
                            intent.putExtra("type", "groupBuy");
                            intent.putExtra("shopId", shopId.toString());
                            // Each optional payment value becomes "" when absent, so the extra is
                            // never null.
                            intent.putExtra("PARTNER", (resultMap.get("PARTNER")==null?"":resultMap.get("PARTNER")).toString());
                            intent.putExtra("SELLER", (resultMap.get("SELLER")==null?"":resultMap.get("SELLER")).toString());
                            intent.putExtra("RSA_PRIVATE", (resultMap.get("RSA_PRIVATE")==null?"":resultMap.get("RSA_PRIVATE")).toString());
                            intent.putExtra("RSA_ALIPAY_PUBLIC", (resultMap.get("RSA_ALIPAY_PUBLIC")==null?"":resultMap.get("RSA_ALIPAY_PUBLIC")).toString());
                            intent.putExtra("ALIPAY_PLUGIN_NAME", (resultMap.get("ALIPAY_PLUGIN_NAME")==null?"":resultMap.get("ALIPAY_PLUGIN_NAME")).toString());
                            // The extra is the GET_SCORE string when it is numeric and a long 0
                            // otherwise, so its runtime type is String or Long.
                            intent.putExtra("getScore", FingerTipUtil.isNumber((String) resultMap.get("GET_SCORE"))?(String) resultMap.get("GET_SCORE"):0l);
                            
                            // Clearing the cart item means a reopened settle screen would toast
                            // and finish at once.
                            ShoppingCart.gourpBuy = null;
                            
                            startActivity(intent);
                            // Finishing after the start removes this screen from the back stack.
                            finish();
                            MobclickAgent.onEvent(GroupBuyOrderSettleActivity.this, "10110"); //团购下单成功
                        } else {
                            Message message = new Message();
                            // The message carries no data; receiving it is the only signal
                            // completeHandler needs.
                            completeHandler.sendMessage(message);
                            FingerTipUtil.showToast(getApplicationContext(), "团购订单提交失败" + resultMap.get("RESULTMSG"));
                            MobclickAgent.onEvent(GroupBuyOrderSettleActivity.this, "10111"); //团购下单失败
                        }

                        // The toast is posted to the main thread, so the loop is quit before it
                        // runs and returns at once: the thread ends.
                        Looper.myLooper().quit();
                        // Returns at once because the loop was already quit, so the thread can
                        // end.
                        Looper.loop();
                    }
                };

                // The button stays in its busy state until the thread either opens the success
                // screen or sends the failure message.
                thread.start();
            }
        }
    }
}
