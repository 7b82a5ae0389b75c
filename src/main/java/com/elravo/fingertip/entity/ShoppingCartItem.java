/*
 * Holds one cart line: commodity, shop, quantity, price and stock details, plus an optional
 * exchange mode. setScoreMap checks five required keys, then turns the mode on and keeps the map;
 * the score getters read INNAGE, BUY_COUNT, SCORE and COMMODITY_SCORE_ID from it, converting each
 * value through its string form into BigDecimal, and return null, 0 or false while the mode is
 * off.
 */
package com.elravo.fingertip.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

/**
 * 购物车的CLASS
 */
public class ShoppingCartItem
{
	/**
	 * 商品ID
	 */
	private Long commodityId;
	/**
	 * 商品名称
	 */
	private String commodityName;
	/**
	 * 创建时间
	 */
	private Date createTime;
	/**
	 * 商品添加购物车时的数量
	 */
	private int amount;
	/**
	 * 商品价格
	 */
	private Double price;
	/**
	 * 商家ID
	 */
	private Long shopId;

	/**
	 * 商品图片
	 */
	private String picUrl;
	/**
	 * 商品库存
	 */
	private int innage;
	/**
	 * 进位制
	 */
	private Long radix;
	/**
	 * 计价单位
	 */
	private String unitage;
	/**
	 * 商品规格
	 */
	private String spec;
	/**
	 * 店家名
	 */
	private String shopName;
	/**
	 * 备注
	 */
	private String note;

	/**
	 * 作用被标为旧的商品Id
	 */
	private Long oldcommodityId;
	
	/** 是否支付超值换购 */
	private boolean isScore = false;
	/** 超值换购的商品信息 */
	private Map<String,Object> scoreMap;

	public Long getCommodityId()
	{
		return commodityId;
	}

	public void setCommodityId(Long commodityId)
	{
		this.commodityId = commodityId;
	}

	public String getCommodityName()
	{
		return commodityName;
	}

	public void setCommodityName(String commodityName)
	{
		this.commodityName = commodityName;
	}

	public Date getCreateTime()
	{
		return createTime;
	}

	public void setCreateTime(Date createTime)
	{
		this.createTime = createTime;
	}

	public int getAmount()
	{
		return amount;
	}

	public void setAmount(int amount)
	{
		this.amount = amount;
	}

	public Double getPrice()
	{
		return price;
	}

	public void setPrice(Double price)
	{
		this.price = price;
	}

	public Long getShopId()
	{
		return shopId;
	}

	public void setShopId(Long shopId)
	{
		this.shopId = shopId;
	}

	public String getPicUrl()
	{
		return picUrl;
	}

	public void setPicUrl(String picUrl)
	{
		this.picUrl = picUrl;
	}

	public int getInnage()
	{
		return innage;
	}

	public void setInnage(int innage)
	{
		this.innage = innage;
	}

	public Long getRadix()
	{
		return radix;
	}

	public void setRadix(Long radix)
	{
		this.radix = radix;
	}

	public String getUnitage()
	{
		return unitage;
	}

	public void setUnitage(String unitage)
	{
		this.unitage = unitage;
	}

	public String getSpec()
	{
		return spec;
	}

	public void setSpec(String spec)
	{
		this.spec = spec;
	}

	public String getShopName()
	{
		return shopName;
	}

	public void setShopName(String shopName)
	{
		this.shopName = shopName;
	}

	public String getNote()
	{
		return note;
	}

	public void setNote(String note)
	{
		this.note = note;
	}

	public Long getOldcommodityId()
	{
		return oldcommodityId;
	}

	public void setOldcommodityId(Long oldcommodityId)
	{
		this.oldcommodityId = oldcommodityId;
	}

	/** 获取商品全名 */
	public String getNameSpec()
	{
		// For name "Tea" and spec "500g" this gives "Tea[500g]"; a null or empty spec gives just
		// "Tea", and a null name becomes "null".
		return getCommodityName() + (getSpec() == null || "".equals(getSpec()) ? "" : "[" +  getSpec()  + "]");
	}
	
	/** 设置是否支付积分 */
	public void setScore(boolean isScore) {
		// setScore(true) alone leaves scoreMap null, and the score getters would then throw
		// NullPointerException; setScoreMap sets both.
		this.isScore = isScore;
	}
	/** 是否支付积分 */
	public boolean isScore() {
		return isScore;
	}
	
	/** 设置超值换购的商品信息 */
	public void setScoreMap(Map<String,Object> scoreMap) {
		// A missing map or any of the five keys mapped to null throws NullPointerException before
		// any field changes.
		if(null == scoreMap
				|| null == scoreMap.get("COMMODITY_SCORE_ID") 
				|| null == scoreMap.get("SCORE") 
				|| null == scoreMap.get("OLD_PRICE") 
				|| null == scoreMap.get("INNAGE") 
				|| null == scoreMap.get("BUY_COUNT") ) {
			throw new NullPointerException("Map中参数不完整");
		}
		this.isScore = true;
		// The caller's map is kept, not copied, so later edits to it change the score results.
		this.scoreMap = scoreMap;
	}
	
	/** 获取超值换购信息 */
	@SuppressWarnings("unused")
	private Map<String,Object> getScoreMap() {
		if(!isScore) {
			return null;
		}
		return scoreMap;
	}
	
	/** 判断超值换购库存是否不足 */
	public boolean isScoreOutOfStocks() {
		if(!isScore) {
			return false;
		}
		// Any value whose string form BigDecimal accepts works, such as an Integer, a Double or
		// "12"; other text throws NumberFormatException.
		BigDecimal scoreInnage = new BigDecimal("" + scoreMap.get("INNAGE"));
		BigDecimal buyCount = new BigDecimal("" + scoreMap.get("BUY_COUNT"));
		// INNAGE 10, BUY_COUNT 7: amount 4 gives 10 < 11, out of stock; amount 3 gives 10 < 10, in
		// stock. longValue drops fractions.
		return scoreInnage.longValue() < buyCount.longValue() + amount;
	}
	
	/** 获取超值换购的库存 */
	public Long getScoreInnage() {
		if(!isScore) {
			return null;
		}
		BigDecimal scoreInnage = new BigDecimal("" + scoreMap.get("INNAGE"));
		BigDecimal buyCount = new BigDecimal("" + scoreMap.get("BUY_COUNT"));
		// INNAGE 10 and BUY_COUNT 7 give 3; the result is not clamped and goes negative when
		// BUY_COUNT exceeds INNAGE.
		return scoreInnage.longValue() - buyCount.longValue();
	}
	
	/** 获取超值换购的积分 */
	public Double getScorePrice() {
		if(!isScore) {
			return 0d;
		}
		// Unlike the other getters this returns 0 rather than null when the mode is off, and keeps
		// fractions: "12.5" gives 12.5.
		BigDecimal score = new BigDecimal("" + scoreMap.get("SCORE"));
		return score.doubleValue();
	}
	
	/** 获取超值换购的商品ID */
	public Long getCommodityScoreId() {
		if(!isScore) {
			return null;
		}
		BigDecimal commodityScoreId = new BigDecimal("" + scoreMap.get("COMMODITY_SCORE_ID"));
		return commodityScoreId.longValue();
	}
	
}
