/*
 * Holds one group-buy offer: its ID and name, the regular commodity it derives from, its price and
 * its shop. Fields are private, set only in the constructor and read through getters, so an
 * instance never changes after creation.
 */
package com.elravo.fingertip.entity;

/**
 *	此类用做商品团购的实体类
 */
public class GroupBuy {

	/**
	 * 	团购ID
	 */
	private int groupBuyId;
	/**
	 * 	团购商品名称
	 */
	private String groupBuyName;
	/**
	 * 	普通商品名称
	 */
	private String commodityName;
	/**
	 * 	团购商品价格
	 */
	private Double groupBuyPrice;
	/**
	 * 	普通商品ID
	 */
	private int commodityId;	
	
	/**
	 * 	商家ID
	 */
	private int shopId;
	
	
	/**
	 * groupBuyPrice is a boxed Double and may be null; the IDs are int.
	 */
	public GroupBuy(int groupBuyId, String groupBuyName, String commodityName, 
			Double groupBuyPrice, int commodityId,int shopId){
		this.groupBuyId = groupBuyId;
		this.groupBuyName = groupBuyName;
		this.commodityName = commodityName;
		this.groupBuyPrice = groupBuyPrice;
		this.commodityId = commodityId;
		this.shopId = shopId;
	}

	public int getGroupBuyId() {
		return groupBuyId;
	}

	public String getGroupBuyName() {
		return groupBuyName;
	}

	public String getCommodityName() {
		return commodityName;
	}

	public Double getGroupBuyPrice() {
		return groupBuyPrice;
	}

	public int getCommodityId() {
		return commodityId;
	}

	public int getShopId() {
		return shopId;
	}	

	
}
