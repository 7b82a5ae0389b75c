/*
 * Opens the camera while resumed, shows its preview on the surface and asks for one preview frame
 * at a time. Each frame is decoded with zxing on a new thread, and the outcome returns to the UI
 * thread, which either starts the search or asks for the next frame. Preview starts from whichever
 * of onResume and surfaceCreated comes second. onPause releases the camera and sets it to null,
 * which is also how a late decode result is recognised.
 */
package com.elravo.fingertip.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.elravo.androidfmk.utils.FingerTipUtil;
import com.elravo.fingertip.R;
import com.elravo.fingertip.activity.activity.LowerPriceListActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

/**
 * Barcode scanner started by SearchActivity. It shows the camera preview and decodes its frames
 * one at a time. A code it reads is searched in the price drops, as SearchActivity searches a
 * typed key.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * Set by the surface callbacks; onResume starts the preview only if the surface already
	 * exists.
	 */
	private boolean hasSurface;
	private String searchType;
	/**
	 * Shared by the decode threads; only one frame is decoded at a time because the next is
	 * requested only after the previous result is handled.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		// The camera's frames are landscape, so the screen is too and a code is read as the user
		// sees it.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		searchType = getIntent().getStringExtra("searchType");
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open may throw or return null; either way the screen ends with a toast.
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			FingerTipUtil.showToast(getApplicationContext(), "无法打开摄像头");
			finish();
		} else if (hasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is cleared and the preview stopped before release, and camera is set to
			// null so pending decode results are dropped.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		hasSurface = false;
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// One-shot: a single frame is delivered; the UI runnable in onPreviewFrame asks again
			// after a frame with no code.
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			FingerTipUtil.showToast(getApplicationContext(), "无法打开摄像头");
			finish();
		}
	}

	/** Decodes one frame (NV21: its first width*height bytes are the luminance) off the UI thread. */
	@Override
	public void onPreviewFrame(final byte[] data, Camera frameCamera) {
		final Camera.Size size = frameCamera.getParameters().getPreviewSize();
		new Thread() {
			@Override
			public void run() {
				String code = null;
				try {
					code = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
							data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
				} catch (ReaderException e) {
					// no code in this frame
				} finally {
					// reset clears the reader's state between frames whether or not decoding
					// succeeded.
					reader.reset();
				}
				final String key = code;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// a frame decoded after the screen was left is dropped
						if (camera == null) {
							return;
						}
						if (key != null) {
							search(key);
						} else {
							camera.setOneShotPreviewCallback(CaptureActivity.this);
						}
					}
				});
			}
		}.start();
	}

	private void search(String key) {
		Intent intent = new Intent(this, LowerPriceListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// searchType "lowerPrice" maps to type "0"; anything else, a missing extra included, maps
		// to "1".
		intent.putExtra("type", "lowerPrice".equals(searchType) ? "0" : "1");
		intent.putExtra("key", key);
		startActivity(intent);
		finish();
	}
}
