/*
 * Renders the in-memory cart in ShoppingCart.shoppCart as one block per shop. Each block lists
 * that shop's items with price, quantity and delete controls, plus money and score totals.
 * loadView builds the whole screen from scratch and runs again on restart and after each
 * successful quantity change or deletion, so the screen follows the shared cart map. Each row
 * stores shop and commodity ids as view tags, which the inner click listeners read back to call
 * ShoppingCartService, open a product page or start checkout. Checkout first branches on the
 * InfoConf flags and may route through a profile or login prompt instead.
 */
package com.elravo.fingertip.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.JSONException;
import com.elravo.JSONObject;
import com.elravo.androidfmk.ui.BaseActivity;
import com.elravo.androidfmk.utils.FingerTipUtil;
import com.elravo.androidfmk.utils.InfoConf;
import com.elravo.fingertip.R;
import com.elravo.fingertip.activity.activity.CommodityDetailActivity;
import com.elravo.fingertip.activity.activity.CommodityScoreActivity;
import com.elravo.fingertip.activity.member.LoginActivity;
import com.elravo.fingertip.activity.member.MemberMaterialActivity;
import com.elravo.fingertip.dialog.ConfirmDialog;
import com.elravo.fingertip.dialog.IHintDialog;
import com.elravo.fingertip.dialog.ShoppingCartChangeDialog;
import com.elravo.fingertip.entity.ShoppingCart;
import com.elravo.fingertip.entity.ShoppingCartItem;
import com.elravo.fingertip.pic.LoadImage;
import com.elravo.fingertip.services.ShoppingCartService;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

public class ShoppingCartActivity extends BaseActivity {

	private LinearLayout loadLayout;
	private LinearLayout allLayout;
	/**
	 * Shared by the settle and delete handlers; each click replaces it with a new ConfirmDialog,
	 * and the nested OK listeners dismiss whatever instance the field holds when they run.
	 */
	public ConfirmDialog dialog;
	/**
	 * Kept as a field so the dialog's inner listeners can read its starting amount and dismiss it
	 * after a successful change.
	 */
	private ShoppingCartChangeDialog confirmDialog;
	private LinearLayout tipLayout;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadView();
	}

	// 加载页面
	public void loadView() {
		// setContentView inflates a fresh layout, so when this method runs again the shop blocks
		// from the earlier pass are dropped instead of being appended a second time.
		setContentView(R.layout.shopping_cart);
		setHeadName("购物车");
		initHeadView();
		allLayout = (LinearLayout) findViewById(R.id.allLayout);
		LinearLayout tipLayout = (LinearLayout) findViewById(R.id.tipLayout);
		// Keys are shop ids and values are that shop's items; this is shared static state that the
		// service calls in the handlers below change.
		Map<Long, List<ShoppingCartItem>> shoppCart = ShoppingCart.shoppCart;
		// The empty-cart tip shows only when the map is null or has no shops; otherwise it is
		// hidden and the loop builds one block per map entry.
		if (shoppCart == null || shoppCart.isEmpty()
				|| shoppCart.size() == 0) {
			tipLayout.setVisibility(View.VISIBLE);
		} else {
			tipLayout.setVisibility(View.GONE);
		}
		for (Map.Entry<Long, List<ShoppingCartItem>> entry : shoppCart
				.entrySet()) {
			long shopId = entry.getKey();
			String shopName = "";
			// Accumulators are reset per shop, so totals never carry over from one shop into the
			// next.
			Double totalPrice = 0d;
			Double totalScore = 0d;
			List<ShoppingCartItem> items = entry.getValue();

			View shopView = LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.shopping_cart_shop, null);
			LinearLayout itemContent = (LinearLayout) shopView
					.findViewById(R.id.itemContent);
			for (ShoppingCartItem shoppingCartItem : items) {
				// Set from the first item, and again from later items only while it is still the
				// empty string.
				if ("".equals(shopName)) {
					shopName = shoppingCartItem.getShopName();
				}

				View itemView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.shopping_cart_item, null);
				ImageView commPic = (ImageView) itemView
						.findViewById(R.id.commPic);
				TextView commName = (TextView) itemView
						.findViewById(R.id.commName);
				TextView price = (TextView) itemView.findViewById(R.id.price);
				Button buyAmount = (Button) itemView
						.findViewById(R.id.buyAmount);
				Button deleteBtn = (Button) itemView
						.findViewById(R.id.deleteBtn);
				LinearLayout cItemViewLayout = (LinearLayout) itemView
						.findViewById(R.id.itemView);

				// Only score items get a JSON tag on the row; plain rows keep a null tag, which
				// commodityDetial uses to pick the ordinary product page.
				if (shoppingCartItem.isScore()) {
					JSONObject json = new JSONObject(true);
					json.put("isscore", shoppingCartItem.isScore());
					json.put("commodity_score_id",
							shoppingCartItem.getCommodityScoreId());
					cItemViewLayout.setTag(json);
				}

				commName.setTag(shoppingCartItem.getCommodityId());
				// The shop id as the default tag and the commodity id under R.id.unique_id
				// together identify the item for removeItem in the delete handler.
				deleteBtn.setTag(shopId);
				deleteBtn.setTag(R.id.unique_id,
						shoppingCartItem.getCommodityId());
				// 异步加载商品图片
				LoadImage.getInstance().addTask(shoppingCartItem.getPicUrl(),
						commPic, 0);

				commName.setText(shoppingCartItem.getNameSpec());
				// Score items show both parts, e.g. a price of 9.9 shows as "￥9.9 + " followed by
				// the score price and "分".
				if (shoppingCartItem.isScore()) {
					price.setText("￥" + shoppingCartItem.getPrice().toString()
							+ " + " + shoppingCartItem.getScorePrice() + "分");
				} else {
					price.setText("￥" + shoppingCartItem.getPrice().toString());
				}
				buyAmount.setText(String.valueOf(shoppingCartItem.getAmount()));
				// Same tag pair as the delete button, so openAmount can pass both ids to
				// modifyAmount.
				buyAmount.setTag(shopId);
				buyAmount.setTag(R.id.unique_id,shoppingCartItem.getCommodityId());

				itemContent.addView(itemView);
				// Adds amount times unit price for each item. For example, 2 items at 9.5 plus 1
				// at 3.0 give 19.0 + 3.0 = 22.0, shown as "￥22.0".
				totalPrice = totalPrice
						+ FingerTipUtil.mulDouble(
								shoppingCartItem.getAmount(),
								shoppingCartItem.getPrice());

				// Summed the same way from each item's score price.
				totalScore = totalScore
						+ FingerTipUtil.mulDouble(
								shoppingCartItem.getAmount(),
								shoppingCartItem.getScorePrice());

				deleteBtn.setOnClickListener(new delete());
				buyAmount.setOnClickListener(new openAmount());
				cItemViewLayout.setOnClickListener(new commodityDetial());
			}
			TextView shopNameView = (TextView) shopView
					.findViewById(R.id.shopName);
			TextView totalPriceView = (TextView) shopView
					.findViewById(R.id.totalPrice);
			TextView totalScoreView = (TextView) shopView
					.findViewById(R.id.totalScore);
			Button toSettleBtn = (Button) shopView
					.findViewById(R.id.toSettleBtn);
			shopNameView.setText(shopName);
			totalPriceView.setText(("￥").concat(String.valueOf(totalPrice)));
			totalScoreView.setText(String.valueOf(totalScore));
			// The score total row is hidden when the shop's items add up to zero score, so
			// money-only shops show just the price total.
			if (totalScore == 0) {
				shopView.findViewById(R.id.scoreCartLayout).setVisibility(
						View.GONE);
			} else {
				shopView.findViewById(R.id.scoreCartLayout).setVisibility(
						View.VISIBLE);
			}

			// Checkout reads this shop id back from the tag, so each button settles only its own
			// shop.
			toSettleBtn.setTag(shopId);
			toSettleBtn.setOnClickListener(new toSettleOnclick());
			allLayout.addView(shopView);
		}

		// 下载图片
		LoadImage.getInstance().doTask();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Rebuilding on restart picks up any change made to the shared cart while another screen
		// was in front.
		loadView();
	}

	// 点击结算事件
	class toSettleOnclick implements View.OnClickListener {

		public void onClick(View v) {


			dialog = new ConfirmDialog(ShoppingCartActivity.this);
			// Direct checkout needs IS_AUTO "1" and IS_AUTO_LOGIN "0" after trimming. If IS_AUTO
			// is not "1", the user is asked to complete their profile. If IS_AUTO is "1" but
			// IS_AUTO_LOGIN is not "0", the user is asked to log in.
			if (InfoConf.IS_AUTO.trim().equals("1")
					&& InfoConf.IS_AUTO_LOGIN.trim().equals("0") ) {
				Intent intent = new Intent(ShoppingCartActivity.this,
						OrderSettleActivity.class).addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("shopId", v.getTag().toString());
				startActivity(intent);
			} else if (!InfoConf.IS_AUTO.equals("1")) {
				dialog.showDialog("去完善资料?", new IHintDialog() {
					@Override
					public void showWindowDetail(Window window) {
						Button btnOk = (Button) window
								.findViewById(R.id.dialog_ok);
						btnOk.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v1) {
								dialog.dismissDialog();
								Intent intent = new Intent(
										ShoppingCartActivity.this,
										MemberMaterialActivity.class)
										.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								// Tells the profile screen the request came from the cart and
								// which shop to settle.
								intent.putExtra("type", "shopCart");
								intent.putExtra("shopId", v
										.getTag().toString());
								FingerTipUtil.toStartAcitivty(
										ShoppingCartActivity.this, intent, true);
								if (dialog != null) {
									dialog.dismissDialog();
								}
							}
						});
					}
				});
				dialog.BindingCloseBtnCancel();

			} else if (!InfoConf.IS_AUTO_LOGIN.equals("0")) {
				dialog.showDialog("马上登录?", new IHintDialog() {
					@Override
					public void showWindowDetail(Window window) {
						Button btnOk = (Button) window
								.findViewById(R.id.dialog_ok);
						btnOk.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v1) {
								// Records an analytics event before leaving for the login screen.
								MobclickAgent.onEvent(ShoppingCartActivity.this,"10105");
								dialog.dismissDialog();
								Intent intent = new Intent(
										ShoppingCartActivity.this,
										LoginActivity.class).addFlags(
										Intent.FLAG_ACTIVITY_CLEAR_TOP);
								FingerTipUtil.toStartAcitivty(
										ShoppingCartActivity.this, intent, true);
								if (dialog != null) {
									dialog.dismissDialog();
								}
							}
						});
					}
				});
				dialog.BindingCloseBtnCancel();
			} 
		}
	}

	// 修改数量
	class openAmount implements View.OnClickListener {

		public void onClick(final View v) {

			final Button btn = (Button) v;
			// Ids come from the tags set in loadView; the button's current text is the starting
			// quantity, parsed with Integer.valueOf.
			final String shopId = v.getTag().toString();
			final String commodityId = v.getTag(R.id.unique_id)
					.toString();
			confirmDialog = new ShoppingCartChangeDialog(
					ShoppingCartActivity.this, Integer.valueOf(btn.getText()
							.toString()));
			confirmDialog.showDialog("修改商品数量", new IHintDialog() {

				@Override
				public void showWindowDetail(final Window window) {

					final Button reduceBtn = (Button) window
							.findViewById(R.id.reduceBtn);
					final Button plusBtn = (Button) window
							.findViewById(R.id.plusBtn);
					final Button confirmBtn = (Button) window
							.findViewById(R.id.confirmBtn);
					final TextView amountEdit = (TextView) window
							.findViewById(R.id.amountEdit);

					// Seeds the edit box from the dialog's amount; the dialog was built with the
					// button's current quantity.
					amountEdit.setText(String
							.valueOf(confirmDialog.amount));
					reduceBtn.setOnClickListener(new View.OnClickListener() {

						public void onClick(View view) {
							// Each of the three buttons checks that the field holds a number
							// before parsing; otherwise it shows a toast and leaves the value
							// unchanged.
							if (amountEdit.getText() == null
									|| !FingerTipUtil.isNumber(amountEdit
											.getText().toString())) {
								FingerTipUtil.showToast(
										getApplicationContext(), "请正确输入商品数量!");
								return;
							}
							int oldAmount = Integer.valueOf(amountEdit
									.getText().toString());
							oldAmount--;
							// Decrementing never goes below 1: from 1 the step gives 0, which is
							// clamped back to 1.
							if (oldAmount <= 0) {
								oldAmount = 1;
							}
							amountEdit.setText(String.valueOf(oldAmount));
						}
					});

					plusBtn.setOnClickListener(new View.OnClickListener() {

						public void onClick(View view) {
							if (amountEdit.getText() == null
									|| !FingerTipUtil.isNumber(amountEdit
											.getText().toString())) {
								FingerTipUtil.showToast(
										getApplicationContext(), "请正确输入商品数量!");
								return;
							}
							int oldAmount = Integer.valueOf(amountEdit
									.getText().toString());
							oldAmount++;
							amountEdit.setText(String.valueOf(oldAmount));
						}
					});

					confirmBtn.setOnClickListener(new View.OnClickListener() {

						public void onClick(View view) {
							if (amountEdit.getText() == null
									|| !FingerTipUtil.isNumber(amountEdit
											.getText().toString())) {
								FingerTipUtil.showToast(
										getApplicationContext(), "请正确输入商品数量!");
								return;
							}
							int amount = Integer.valueOf(amountEdit.getText()
									.toString());
							ShoppingCartService shoppingCartService = new ShoppingCartService();
							Map<String, Object> res = shoppingCartService
									.modifyAmount(Long.valueOf(shopId),
											Long.valueOf(commodityId), amount,
											true);
							// A "code" of "1" means the change was accepted, so the page is
							// rebuilt from the updated cart and the dialog closed. On any other
							// code the dialog stays open for another try.
							if (res.get("code").toString().equals("1")) {// 修改成功
								loadView();
								confirmDialog.dismissDialog();

							}
							// The analytics event and the service's "info" message are sent on
							// both success and failure.
							MobclickAgent.onEvent(ShoppingCartActivity.this, "10103");
							FingerTipUtil.showToast(getApplicationContext(),
									res.get("info").toString());
						}
					});

				}

			});

		}
	}

	 // 删除
	class delete implements View.OnClickListener {
	 
	 public void onClick(final View v) {
	 dialog = new ConfirmDialog(ShoppingCartActivity.this);
	 dialog.showDialog("确认删除此商品?",new IHintDialog() {
	
	 @Override
	 public void showWindowDetail(Window window) {
	 ((TextView) window.findViewById(
	 R.id.dialog_title)).setText( "确认删除此商品?");
	 Button btnOk = (Button) window .findViewById(R.id.dialog_ok);
	 btnOk.setOnClickListener(new View.OnClickListener() {
	
	 @Override
	 public void onClick(View v1) {
	 // The ids are read from the delete button captured as v, not from the dialog's OK button v1.
	 String shopId = v.getTag().toString();
	 String commodityId = v.getTag(R.id.unique_id).toString();
	 ShoppingCartService shoppingCartService = new ShoppingCartService();
	 boolean res = shoppingCartService.removeItem(Long.valueOf(shopId),
	 Long.valueOf(commodityId));
	 // On success the page is rebuilt, so the removed item and updated shop totals show; on
	 // failure the dialog stays open.
	 if (res) {
	 MobclickAgent.onEvent(ShoppingCartActivity.this, "10104");
	 FingerTipUtil.showToast(ShoppingCartActivity.this,
	 "商品删除成功");
	 dialog.dismissDialog();
	 loadView();
	 } else {
	 FingerTipUtil.showToast(getApplicationContext(),
	 "商品删除失败");
	 }
	 }
	 });
	 }
	 });
	 dialog.BindingCloseBtnCancel();
	 }
	 }

	// 点击商品的事件
	class commodityDetial implements View.OnClickListener {
		public void onClick(View v) {

			Intent intent = new Intent(ShoppingCartActivity.this,
					CommodityDetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Null for plain items, since loadView only gives score rows a JSON tag.
			JSONObject json = (JSONObject) v.getTag();
			try {
				// Score items open the score product page with their score commodity id. Every
				// other case, including a JSONException while reading the tag, opens the normal
				// detail page with the commodity and shop ids.
				if (json != null && json.optBoolean("ISSCORE", false)) {
					intent = new Intent(ShoppingCartActivity.this,
							CommodityScoreActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("ScoreCommodityId", json.get(
							"COMMODITY_SCORE_ID").toString());
				} else {
					// These ids are read from the tags on the row's name text and delete button,
					// found under the clicked row view.
					intent.putExtra("commodityId", v.findViewById(
							R.id.commName).getTag().toString());
					intent.putExtra("shopId", v.findViewById(R.id.deleteBtn)
							.getTag().toString());
				}
			} catch (JSONException e) {
				intent.putExtra("commodityId", v.findViewById(R.id.commName)
						.getTag().toString());
				intent.putExtra("shopId", v.findViewById(R.id.deleteBtn)
						.getTag().toString());
			}

			FingerTipUtil.toStartAcitivty(ShoppingCartActivity.this, intent,
					true);

		}
	}

}
