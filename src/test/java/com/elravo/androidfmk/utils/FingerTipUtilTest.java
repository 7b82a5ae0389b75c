/*
 * Fixes the FingerTipUtil outputs that the screens depend on: password MD5 text, order and pay
 * labels, exact decimal products, digit-only checks, typed map lookups with defaults, date parsing
 * and formatting, full-width conversion and HTML-aware truncation. It runs under plain JUnit with
 * no server.
 */
package com.elravo.androidfmk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class FingerTipUtilTest {

    @Test
    public void passwordsAreSentAsLowerHexMd5() {
        // The digest must be 32 lower-case hex digits with leading zeros kept.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", FingerTipUtil.encodeToMD5("123456"));
    }

    @Test
    public void orderListsLabelStatesAndPayStates() {
        assertEquals("处理中", FingerTipUtil.getOrderStateStr(0));
        assertEquals("已完成", FingerTipUtil.getOrderStateStr(1));
        assertEquals("已作废", FingerTipUtil.getOrderStateStr(2));
        assertEquals("已付款", FingerTipUtil.getOrderPayStateStr(1));
        assertEquals("未付款", FingerTipUtil.getOrderPayStateStr(0));
    }

    @Test
    public void cartAndDetailValuesAreConvertedAsTheScreensUseThem() {
        // cart totals: price x amount without floating-point artefacts
        assertEquals(0.3, FingerTipUtil.mulDouble(0.1, 3), 0);
        // amounts, phone numbers and a missing shopId extra
        assertTrue(FingerTipUtil.isNumber("13800138000"));
        // Only digit strings pass; a decimal point, an empty string and null all fail.
        assertFalse(FingerTipUtil.isNumber("1.5"));
        assertFalse(FingerTipUtil.isNumber(""));
        assertFalse(FingerTipUtil.isNumber(null));
        // reply numbers arrive as Integer, the cart item wants Long
        Map<String, Object> commodity = new HashMap<String, Object>();
        commodity.put("COMMODITY_ID", 42);
        commodity.put("NEW_PRICE", 9.5);
        // The default's type decides the result, so the stored Integer 42 comes back as Long; a
        // missing key gives the default.
        assertEquals(Long.valueOf(42), FingerTipUtil.getValue(commodity, "COMMODITY_ID", 0L));
        assertEquals(Long.valueOf(0), FingerTipUtil.getValue(commodity, "INNAGE", 0L));
        // With a String default, the Double 9.5 comes back as its text.
        assertEquals("9.5", FingerTipUtil.getValue(commodity, "NEW_PRICE", "0"));
        assertEquals("", FingerTipUtil.getDataAsString(commodity, "SHOP_NAME"));
        // Text that does not fit the pattern gives null rather than an exception.
        assertNull(FingerTipUtil.parseStrToDate("2013/1/2", "yyyy-MM-dd"));
        assertEquals("2013-01-02", FingerTipUtil.formatDateToStr(
                FingerTipUtil.parseStrToDate("2013-01-02", "yyyy-MM-dd"), "yyyy-MM-dd"));
        // Letters, digits and the space all become full-width forms, the space as U+3000.
        assertEquals("ＡＢ\u3000１", FingerTipUtil.ToDBC("AB 1"));
        // The limit of 4 counts visible characters, not tags; the open tags are closed after the
        // cut and the suffix goes last.
        assertEquals("<p>品牌<b>故事</b></p>...", FingerTipUtil.subStrHTML("<p>品牌<b>故事</b>很长</p>", 4, "..."));
    }
}
