package com.elravo.androidfmk.location;

import android.graphics.drawable.Drawable;

/**
 * 地图标注文本绘制
 * 
 */
public interface IMapMarkerDraw {

	/**
	 * 绘制marker
	 * @param poi
	 */
	public Drawable drawMarker(NoahLocation poi);

}
