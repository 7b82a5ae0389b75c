/*
 * Process-wide static state: item lists keyed by Long, plus one current group buy.
 */
package com.elravo.fingertip.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShoppingCart {
  public static Map<Long, List<ShoppingCartItem>> shoppCart=new HashMap<Long,
  List<ShoppingCartItem>>();
  public static GroupBuy gourpBuy=null;
}
