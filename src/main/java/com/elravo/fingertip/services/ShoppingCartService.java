/*
 * Edits the shared static cart ShoppingCart.shoppCart, which maps a shop id to the list of items
 * bought from that shop. Adding merges with an existing item of the same commodity and score flag,
 * modifying sets or adds to a quantity, and removing drops an item and then the shop entry once
 * its list is empty. Add and modify check the new amount against the item's innage.
 */
package com.elravo.fingertip.services;

import com.elravo.fingertip.entity.ShoppingCart;
import com.elravo.fingertip.entity.ShoppingCartItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShoppingCartService {

    /**
     * The result starts as a failure (code -1) and becomes code 1 only at the end. type 1 means an
     * existing item was bumped, and shopType 1 means the shop already had a list.
     */
    public Map<String,Object> addOrApdateItem(ShoppingCartItem item){
        Map<String,Object> result = new HashMap<String, Object>();
        result.put("code", -1);
        result.put("info", "操作购物车失败");
        result.put("type", 0);
        result.put("shopType", 0);
        try {
			if(ShoppingCart.shoppCart==null){
				ShoppingCart.shoppCart = new HashMap<Long, List<ShoppingCartItem>>();
			}
			Map<Long, List<ShoppingCartItem>> map = ShoppingCart.shoppCart;
			List<ShoppingCartItem> shoppingCartItems = new ArrayList<ShoppingCartItem>();
			
			if(map.containsKey(item.getShopId())){
				shoppingCartItems = map.get(item.getShopId());
			    
				result.put("shopType", 1);
				//购物车中的商铺有内容
			}
			ShoppingCartItem targetItem = null;
			for (ShoppingCartItem shoppingCartItem : shoppingCartItems) {
				// A match needs the same commodity id and the same isScore flag, so a score
				// purchase and a normal purchase of one commodity stay as separate lines.
				if(item.getCommodityId().equals(shoppingCartItem.getCommodityId()) && item.isScore()==shoppingCartItem.isScore()   ){
					targetItem = shoppingCartItem;
					
					targetItem.setAmount(targetItem.getAmount()+1);//数量增加1
					targetItem.setInnage(item.getInnage());
					targetItem.setSpec(item.getSpec());
					targetItem.setOldcommodityId(item.getOldcommodityId());
					targetItem.setPrice(item.getPrice());
					result.put("type", 1);
					
					break;
				}
				
			}
			if(targetItem==null){
				targetItem=item;
			}
			// On failure the amount is rolled back by type: 1 undoes the +1 on a merged item, and
			// 0 leaves a new item untouched. Example: amount 5 bumped to 6 with innage 5 fails and
			// returns to 5.
			if(targetItem.getAmount()>item.getInnage()){
				result.put("info", "库存数量不足,您当前购物车中此商品数量为:"+targetItem.getAmount()+",商品库存为:"+item.getInnage()+"加入购物车失败");
				targetItem.setAmount(targetItem.getAmount()-(Integer)result.get("type"));
				return result;
			}
			if( targetItem.isScoreOutOfStocks()  ){
				result.put("info", "库存数量不足,您当前购物车中此商品数量为:"+targetItem.getAmount()+", 商品库存为:"+item.getScoreInnage()+" 加入购物车失败");	
				targetItem.setAmount(targetItem.getAmount()-(Integer)result.get("type"));
				return result;
			}
			
			
			
			
			// A new item is appended, and a new list is put in the map, only after both stock
			// checks pass, so a rejected new item never enters the cart.
			if(result.get("type").toString().equals("0")){
				shoppingCartItems.add(targetItem);
			}
			if(result.get("shopType").toString().equals("0")){
				map.put(targetItem.getShopId(), shoppingCartItems);
			}
			result.put("code", 1);
	        result.put("info", "加入购物车成功");
		} catch (Exception e) {
			e.printStackTrace();
		}
        return result; 
    }
    /**
     * cover true replaces the amount and false adds to it. Example: amount 2 with delta 3 gives 5,
     * which is rejected if innage is 4. Only the first item with the commodity id is changed,
     * whatever its score flag. If no item matches, code stays -1 with the default message.
     */
    public Map<String,Object> modifyAmount(Long shopId,Long commodityId,int amount ,boolean cover){
    	//是否覆盖
    	Map<String,Object> result = new HashMap<String, Object>();
    	result.put("code", -1);
    	result.put("info", "修改商品数量失败");
    	
		List<ShoppingCartItem> shoppingCartItems =  ShoppingCart.shoppCart.get(shopId);
		
		if(shoppingCartItems!=null&&shoppingCartItems.size()!=0){
			
			for (ShoppingCartItem shoppingCartItem : shoppingCartItems) {
				if(shoppingCartItem.getCommodityId().equals(commodityId)){
					int tempAmount  = shoppingCartItem.getAmount();
					if(!cover){
						tempAmount+=amount;
					}else{
						tempAmount=amount;
					}
					if(tempAmount > shoppingCartItem.getInnage()){
						result.put("info", "库存数量不足,您当前购物车中此商品数量为:"+tempAmount+",商品库存为:"+shoppingCartItem.getInnage());
						return result;
					}else{
						shoppingCartItem.setAmount(tempAmount);
					}
					result.put("code", 1);
					result.put("info", "修改商品数量成功");
					 
					break;
				}
				
			}
			
		}else{
			result.put("info", "购物车商品数据没找到,修改失败"); 
		}
		return result;
    
    }
    public boolean removeItem (Long shopId,Long commodityId){
    	boolean flag=false;
    	try{
    	List<ShoppingCartItem>  shoppingCarts =  ShoppingCart.shoppCart.get(shopId);
    	// The loop breaks right after the removal, so the list is never iterated again after being
    	// modified.
    	for (ShoppingCartItem shoppingCartItem : shoppingCarts) {
			if(shoppingCartItem.getCommodityId().equals(commodityId)){
				shoppingCarts.remove(shoppingCartItem);
				break;
			}
			
		}
    	// An emptied shop list is removed from the map so the shop no longer appears in the cart.
    	// Any exception, such as an unknown shop id whose list is null, returns false.
    	if(shoppingCarts.size() ==0){
    		ShoppingCart.shoppCart.remove(shopId);
    	}
    	flag=true;
    	}catch (Exception e) {
		}
    	return flag;
    }
}
