/*
 * Pins down the behaviour of JSONObject, JSONArray and Tools.createResultJson that the screens
 * rely on. It covers lenient parsing of unquoted replies and typed numbers: Integer when the value
 * fits, Long when it does not, Double for fractions. It also covers null values dropped from
 * parsed rows, empty rather than null results for bad input, and upper-cased keys when the boolean
 * flag is true. Request maps with nested lists must survive a round trip to text.
 */
package com.elravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class JSONObjectTest {

    @Test
    public void readsTheLenientFallbackRepliesOfWebserviceUtil() {
        // Keys and message are unquoted, yet 50 must still be read as an Integer and the rest up
        // to the brace as text.
        String reply = "{RESULT:50,RESULTMSG:接口调用错误}";
        Map<String, Object> map = JSONObject.toMapFromJsonString(reply, false);
        assertEquals(Integer.valueOf(50), map.get("RESULT"));
        assertEquals("接口调用错误", map.get("RESULTMSG"));
        // getJsonStrByTag gives the value as text, so the number comes back as "50".
        assertEquals("50", JSONObject.getJsonStrByTag(reply, "RESULT", false));
    }

    @Test
    public void listRepliesGiveRowsWithTypedValuesAndJsonText() {
        // BIG exceeds the int range and must come back as Long. PRICE is quoted, so it stays text
        // with its trailing zero. The comma inside the quoted url must not split the array.
        String reply = "{\"RESULT\":1,\"PAGECNT\":3,\"DATALIST\":[{\"SHOP_ID\":7,\"BIG\":12345678901,"
                + "\"LONGITUDE\":118.5,\"PRICE\":\"9.90\",\"NICKNAME\":null,"
                + "\"PIC_LIST\":[\"http://h/a.png?x=1,2\"]}]}";
        assertEquals("3", JSONObject.getJsonStrByTag(reply, "PAGECNT", false));
        List<Map<String, Object>> rows = JSONArray.toListMapFromJson(
                JSONObject.getJsonStrByTag(reply, "DATALIST", false), false);
        Map<String, Object> row = rows.get(0);
        assertEquals(Integer.valueOf(7), row.get("SHOP_ID"));
        assertEquals(Long.valueOf(12345678901L), row.get("BIG"));
        assertEquals(Double.valueOf(118.5), row.get("LONGITUDE"));
        assertEquals("9.90", row.get("PRICE"));
        // A JSON null leaves no entry at all, so containsKey is false instead of the key mapping
        // to null.
        assertFalse(row.containsKey("NICKNAME"));
        assertEquals("http://h/a.png?x=1,2", ((List<?>) row.get("PIC_LIST")).get(0));
        // BrandDetailActivity and OrderAddressActivity re-parse the nested value's toString()
        Object nested = JSONObject.toMapFromJsonString(reply, false).get("DATALIST");
        // Reparsing the nested value's toString() must give equal rows, so that text form has to
        // be valid JSON again.
        assertEquals(rows, JSONArray.toListMapFromJson(nested.toString(), false));
        // The list holds live maps, so a put on a row is seen through the list.
        row.put("ADDED", "kept");
        assertEquals("kept", rows.get(0).get("ADDED"));
    }

    @Test
    public void staticsNeverReturnNull() {
        // Null text, an HTML error page, empty text and an object where an array is expected all
        // give empty collections. A missing tag or empty input gives "", so callers need no null
        // checks.
        assertTrue(JSONObject.toMapFromJsonString(null, false).isEmpty());
        assertTrue(JSONObject.toMapFromJsonString("<html>502</html>", false).isEmpty());
        assertTrue(JSONArray.toListMapFromJson("", false).isEmpty());
        assertTrue(JSONArray.toListMapFromJson("{\"A\":1}", false).isEmpty());
        assertEquals("", JSONObject.getJsonStrByTag("{\"RESULT\":1}", "DATALIST", false));
        assertEquals("", JSONObject.getJsonStrByTag("", "RESULT", false));
    }

    @Test
    public void requestMapsWithNestedListsRoundTrip() {
        Map<String, Object> item = new HashMap<String, Object>();
        item.put("COMMODITY_ID", 12L);
        item.put("NAME", "say \"hi\"");
        item.put("PRICE", 2.0);
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        items.add(item);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("COMM_ITEMS", items);
        params.put("MEMBER_ID", null);
        params.put("ONLINE", true);
        String text = JSONObject.toJsonStringFromMap(params, false);
        Map<String, Object> back = JSONObject.toMapFromJsonString(text, false);
        Map<?, ?> backItem = (Map<?, ?>) ((List<?>) back.get("COMM_ITEMS")).get(0);
        // The Long 12 comes back as Integer 12 because it fits in int; the escaped quotes in NAME
        // survive the round trip.
        assertEquals(12, backItem.get("COMMODITY_ID"));
        assertEquals("say \"hi\"", backItem.get("NAME"));
        assertEquals(2.0, backItem.get("PRICE"));
        assertEquals(Boolean.TRUE, back.get("ONLINE"));
        assertNull(back.get("MEMBER_ID"));
        // CommodityDetailActivity -> CommoditySpecActivity reads the extra with upper-case keys
        Map<String, Object> upper = JSONObject.toMapFromJsonString("{\"pic_list\":[\"a\"]}", true);
        assertEquals("a", ((List<?>) upper.get("PIC_LIST")).get(0));
    }

    @Test
    public void upperKeyObjectsAnswerTheCartRowClick() {
        // ShoppingCartActivity tags a score row with isscore and reads ISSCORE back
        JSONObject json = new JSONObject(true);
        json.put("isscore", true);
        json.put("commodity_score_id", 5L);
        // Keys put in lower case on an upper-key object are read back in upper case; a plain
        // object without the key gives the default false.
        assertTrue(json.optBoolean("ISSCORE", false));
        assertEquals("5", json.get("COMMODITY_SCORE_ID").toString());
        assertFalse(new JSONObject().optBoolean("ISSCORE", false));
        // The exact text, key order included, is checked, with RESULT 1 standing for true.
        assertEquals("{\"RESULT\":1,\"RESULTMSG\":\"ok\"}", Tools.createResultJson(true, "ok").toString());
    }

    @Test
    public void locationTextRoundTripsAndMissingKeysThrow() {
        JSONObject add = new JSONObject();
        add.put("BRAND_CNT", 4);
        JSONObject loc = new JSONObject();
        loc.put("latitude", 32.05);
        loc.put("locationid", 9L);
        loc.put("name", null);
        loc.put("add", add);
        // Reparsing the text form, so the double, the long id and the nested object must all
        // survive toString.
        JSONObject back = new JSONObject(loc.toString());
        assertEquals(32.05, back.getDouble("latitude"), 0);
        assertEquals(9L, back.getLong("locationid"));
        Map<String, Object> other = new JSONObject(back.getJSONObject("add")).getMap();
        assertEquals(Integer.valueOf(4), other.get("BRAND_CNT"));
        // optInt on non-numeric text gives the default 7 instead of throwing.
        assertEquals(7, new JSONObject("{\"n\":\"x\"}").optInt("n", 7));
        // name was put as null, so after the round trip getString must throw JSONException rather
        // than return a value.
        try {
            back.getString("name");
            fail();
        } catch (JSONException expected) {
        }
        try {
            // Unlike the static helpers, this constructor throws on text it cannot parse.
            new JSONObject("not json");
            fail();
        } catch (JSONException expected) {
        }
    }
}
