/*
 * Exercises ShoppingCartService's adds and amount changes on the static ShoppingCart.shoppCart
 * map, keyed by shop id. The map outlives test instances, so it is cleared before each test. Each
 * reply map's code is 1 on success and -1 when the amount would pass the item's innage.
 */
package com.elravo.fingertip.services;

import static org.junit.Assert.assertEquals;

import com.elravo.fingertip.entity.ShoppingCart;
import com.elravo.fingertip.entity.ShoppingCartItem;

import org.junit.Before;
import org.junit.Test;

public class ShoppingCartServiceTest {
    private final ShoppingCartService service = new ShoppingCartService();

    @Before
    public void emptyCart() {
        ShoppingCart.shoppCart.clear();
    }

    /** As the detail screen builds it: amount 1 and the stock it was shown. */
    private static ShoppingCartItem item(int innage) {
        ShoppingCartItem item = new ShoppingCartItem();
        item.setShopId(1L);
        item.setCommodityId(1005L);
        item.setAmount(1);
        item.setInnage(innage);
        return item;
    }

    @Test
    public void addingAgainRaisesTheAmountUpToTheStock() {
        ShoppingCartItem item = item(2);
        assertEquals(1, service.addOrApdateItem(item).get("code"));
        assertEquals(1, service.addOrApdateItem(item).get("code"));
        assertEquals(2, ShoppingCart.shoppCart.get(1L).get(0).getAmount());

        // A third add would make the amount 3, above the stock of 2, so it is refused and the cart
        // stays as it was.
        assertEquals(-1, service.addOrApdateItem(item).get("code"));
        assertEquals(1, ShoppingCart.shoppCart.get(1L).size());
        assertEquals(2, ShoppingCart.shoppCart.get(1L).get(0).getAmount());
    }

    @Test
    public void addingKeepsTheFreshStockForLaterChanges() {
        service.addOrApdateItem(item(1));
        // Re-adding with innage 5 updates the stored stock. Setting the amount to 5 afterwards is
        // therefore allowed, although the first add saw a stock of 1.
        assertEquals(1, service.addOrApdateItem(item(5)).get("code"));
        assertEquals(1, service.modifyAmount(1L, 1005L, 5, true).get("code"));
        assertEquals(5, ShoppingCart.shoppCart.get(1L).get(0).getAmount());
    }
}
