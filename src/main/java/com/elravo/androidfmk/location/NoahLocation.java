/*
 * Holds one map point: coordinates, name, description, id, type and extra key-values, built from
 * numbers, from JSON text, or from an Android Location. toString emits JSON with the same keys the
 * String constructor reads, so a point can travel through an Intent as text and be rebuilt on the
 * other side. Coordinates convert to fixed-point map points by scaling degrees by a million.
 */
package com.elravo.androidfmk.location;

import android.location.Location;

import com.google.android.maps.GeoPoint;
import com.elravo.JSONException;
import com.elravo.JSONObject;

import java.util.Map;

/**
 * 位置对象，如果是GPS的位置对象是通过Location构造的，只有纬度经度属性
 * 通过存入多个location对象，可以便利的在google map上显示出多个地点。
 * 
 */
public class NoahLocation {

	private Location location;
	private Double latitude; // 纬度
	private Double longitude;// 经度
	private String desc;// 地点描述
	private String name;
	private int type;
	private Long locationID;// 地址id
	/**
	 * Extra key-values, serialised under the key add; setOtherParam writes here.
	 */
	private JSONObject otherV =new JSONObject();//其他扩展属性
	private JSONObject jsonV;
	
	public NoahLocation(Double longitude,Double latitude,Long locationID,
			String name, String desc) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.name = name;
		this.desc = desc;
		this.locationID=locationID;
	}

	/**
	 * Reads the keys latitude, longitude, name, desc, locationid and add from the text, and keeps
	 * the parsed object so toString returns it. On a JSONException the fields read before the
	 * failure keep their values and the later ones stay unset.
	 */
	public NoahLocation(String jsonStr) {
		try {
			jsonV = new JSONObject(jsonStr);
			latitude=jsonV.getDouble("latitude");
			longitude=jsonV.getDouble("longitude");
			name= jsonV.getString("name");
			desc= jsonV.getString("desc");
			locationID=jsonV.getLong("locationid");
			otherV=jsonV.getJSONObject("add");
			if(otherV==null) otherV=new JSONObject();
		} catch (JSONException e) {
		}
	}

	/**
	 * location must not be null; its latitude and longitude are copied, and the Location itself is
	 * kept so a location server can compare time and accuracy later.
	 */
	public NoahLocation(Location location) {
		this.location = location;
		this.latitude = this.location.getLatitude();
		this.longitude = this.location.getLongitude();
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}
		
	public Long getLocationID() {
		return locationID;
	}

	@Override
	public String toString() {
		// The JSON is built once and cached in jsonV, which later calls reuse.
		if (jsonV == null) {
			jsonV = new JSONObject();
			try {
				jsonV.put("latitude", latitude);
				jsonV.put("longitude", longitude);
				jsonV.put("name", name);
				jsonV.put("desc", desc);
				jsonV.put("locationid", locationID);
				jsonV.put("add", otherV);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return jsonV.toString();
	}

	/**
	 * 获取纬度
	 * 
	 * @return 纬度
	 */
	public Double getLatitude() {
		return latitude;
	}

	/**
	 * 获取经度
	 * 
	 * @return 经度
	 */
	public Double getLongitude() {
		return longitude;
	}

	/**
	 * 获取GeoPoint地址，该地址用于google map
	 * 
	 * @return
	 */
	public GeoPoint getGoogleGeoPoint() {
		GeoPoint gp = null;
		try {
			if (latitude != null && longitude != null) {
				// Degrees become integer microdegrees, truncated toward zero: 30.5 becomes
				// 30500000, -0.0000019 becomes -1.
				int geoLatitude = (int) (latitude * 1E6);
				int geoLongitude = (int) (longitude * 1E6);
				gp = new GeoPoint(geoLatitude, geoLongitude);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return gp;
	}
	

	/**
	 * 获取GeoPoint地址，该地址用于baidu map
	 * 
	 * @return
	 */
	public com.baidu.mapapi.GeoPoint getBaiduGeoPoint() {
		com.baidu.mapapi.GeoPoint gp = null;
		try {
			// Same conversion as the Google point; the result is null when either coordinate is
			// missing.
			if (latitude != null && longitude != null) {
				int geoLatitude = (int) (latitude * 1E6);
				int geoLongitude = (int) (longitude * 1E6);
				gp = new com.baidu.mapapi.GeoPoint(geoLatitude, geoLongitude);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return gp;
	}

	/**
	 * 获取该地址的名称
	 * 
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * 设置名称
	 * 
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * 地址类型
	 * 
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * 设置地址类型
	 * 
	 * @param type
	 *            the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}

	public void setOtherParam(String name, Object value) {
		try {
			otherV.put(name, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public Map<String, Object> getOtherParamMap(){
		JSONObject obj =new JSONObject(otherV);
		return obj.getMap();
	}
}
