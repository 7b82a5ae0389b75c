/*
 * Small static helpers: a null fallback, a null-or-empty string test, and builders of a result
 * JSONObject with keys RESULT (1 for success, 0 for failure) and RESULTMSG.
 */
package com.elravo;

public class Tools {
	/**
	 * 如果左数为空则返回右数
	 * @param <T>
	 * @param object
	 * @param nvlValue
	 * @return
	 */
	public static <T> T nvl(T object, T nvlValue) {
		return object != null ? object : nvlValue;
	}
	
	public static boolean strIsNull(String v){
		if(v==null) return true;
		if(v.equals("")) return true;
		return false;
	}
	
	/**
	 * 返回一个标准的返回值信息json对象
	 * @param isSuccess
	 * @param msgInfo
	 * @return
	 */
	public static JSONObject createResultJson(boolean isSuccess,String msgInfo){
		try{
			JSONObject v=new JSONObject(true);
			if(isSuccess){
				v.put("RESULT", 1);
			}else{
				v.put("RESULT", 0);
			}
			v.put("RESULTMSG", msgInfo);
			return v;
		}catch(Exception e){
			
		}
		// Reached only when building the object throws; callers then get null instead of a result
		// object.
		return null;
	}
	
	public static JSONObject createResultJson(Exception ex, String functionName) {
		try{
			JSONObject v=new JSONObject(true);
			v.put("RESULT", 0);
			// A null exception message is concatenated as the text null.
			v.put("RESULTMSG", functionName + "异常;" + ex.getMessage());
			return v;
		}catch(Exception e){
			
		}
		return null;
	}
}
