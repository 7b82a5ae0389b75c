/*
 * Turns AsyncActivity's result message into screen state: on result code 1 it parses the reply
 * into dataMap and hands it to fillView, and other codes select one of the tip states.
 */
package com.elravo.androidfmk.ui;

import android.os.Message;

import com.elravo.JSONObject;

import java.util.Map;

public class AsyncDataActivity extends AsyncActivity {

    protected Map<String, Object> dataMap;

    @Override
    public void dataLoadEnd(Message endMsg) {
        try {
            // An empty reply leaves dataMap as it was from the last load; an empty map or a
            // NO_DATA entry shows the no-result state 3.
            if (endMsg.what == 1) {
                if (endMsg.obj != null && !"".equals(endMsg.obj.toString())) {
                    dataMap = JSONObject.toMapFromJsonString(endMsg.obj.toString(), false);
                }
                if (dataMap == null || dataMap.isEmpty() || (dataMap.get("NO_DATA")) != null) {
                    setLoadingState(3);
                }else{
                	// Stores arg1 so fillView can tell which end code this load used, e.g. 3 with
                	// the default codes.
                	dataMap.put("loadEndState", endMsg.arg1);
                    fillView(dataMap);
                    setLoadingState(1);
                }
                
            } else if (endMsg.what == 52) { // 超时
                setLoadingState(2);
            } else if (endMsg.what == 50) {
                setLoadingState(4);
            } else if (endMsg.what == 51) {
                setLoadingState(5);
            } else if (endMsg.what == 0) { // 异常
                setLoadingState(4);
            }
        } catch (Exception ex) {
            // Parse or fillView failures also end in state 4, so the user gets the retry link.
            ex.printStackTrace();
            setLoadingState(4);
        }
    }

    /**
     * 数据返回回调方法
     * 
     * @param dataMap
     */
    public void fillView(Map<String,Object> dataMap) {
        
    }
    

}
