package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps Android API v1 MapView (the Google APIs add-on maps.jar, which can't
 * be had here): a plain ViewGroup with a flat background and no tiles. It keeps its centre, zoom
 * and overlays, draws the overlays, offers a tap to them from the top one down, and places each
 * child view at the point of its MapView.LayoutParams. Positions are projected linearly: 256 pixels
 * span the world at zoom 0, twice as many at each level up.
 */
public class MapView extends ViewGroup {

	static final int MIN_ZOOM = 1;
	static final int MAX_ZOOM = 21;

	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 12;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (getBackground() == null) {
			setBackgroundColor(0xFFE8E4D8);
		}
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	private double pixelsPerE6() {
		return 256.0 * (1 << zoom) / 360e6;
	}

	/**
	 * Latitude scales like longitude here, while the Maps API uses a Mercator projection, so away
	 * from the equator points sit closer north-south than on its map.
	 */
	Point toPixels(GeoPoint point) {
		double s = pixelsPerE6();
		return new Point(
				(int) Math.round(getWidth() / 2.0 + (point.longitudeE6 - center.longitudeE6) * s),
				(int) Math.round(getHeight() / 2.0 - (point.latitudeE6 - center.latitudeE6) * s));
	}

	GeoPoint fromPixels(int x, int y) {
		double s = pixelsPerE6();
		return new GeoPoint((int) Math.round(center.latitudeE6 - (y - getHeight() / 2.0) / s),
				(int) Math.round(center.longitudeE6 + (x - getWidth() / 2.0) / s));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Each overlay is drawn once, with shadow false; the Maps API first calls every overlay
		// with shadow true and then again with false.
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, false);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every lift of a finger counts as a tap at its point, and a drag never pans, unlike a
		// clickable Maps API view.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint point = fromPixels((int) event.getX(), (int) event.getY());
			for (int i = overlays.size() - 1; i >= 0; i--) {
				if (overlays.get(i).onTap(point, this)) {
					break;
				}
			}
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		measureChildren(widthSpec, heightSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
	}

	/** A child with a point hangs from that point by its alignment, moved by x and y. */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Rect out = new Rect();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			Point at = lp.point == null ? new Point(0, 0) : toPixels(lp.point);
			at.offset(lp.x, lp.y);
			Gravity.apply(lp.alignment, child.getMeasuredWidth(), child.getMeasuredHeight(),
					new Rect(at.x, at.y, at.x, at.y), out);
			child.layout(out.left, out.top, out.right, out.bottom);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height, null, LayoutParams.BOTTOM_CENTER);
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null,
				LayoutParams.BOTTOM_CENTER);
	}

	/** Places a child view at a point of the map; alignment is a Gravity. */
	public static class LayoutParams extends ViewGroup.LayoutParams {

		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		final GeoPoint point;
		final int alignment;
		public int x;
		public int y;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
