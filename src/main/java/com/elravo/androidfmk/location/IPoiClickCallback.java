/*
 * Receives map point clicks forwarded by a location server's onPoiClick.
 */
package com.elravo.androidfmk.location;

public interface IPoiClickCallback {
	
	/**
	 * poi点被点击
	 * @param poi
	 */
	public void onPoiClick(IPoiItemizedOverlay poi);
	
}
