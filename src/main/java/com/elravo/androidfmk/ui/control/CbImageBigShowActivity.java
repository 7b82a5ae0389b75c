/*
 * Full-screen activity that shows the image URLs it receives in a gallery, starting at the given
 * position, and closes on any tap. It reads "imageUrlList" and "pos" from the launching intent, as
 * CbImageShow sends them. Each gallery item starts an asynchronous load through NewLoadImage.
 * handler returns the bitmap, which is passed back to displayImage by its key.
 */
package com.elravo.androidfmk.ui.control;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.elravo.androidfmk.ui.BaseActivity;
import com.elravo.androidfmk.utils.FingerTipUtil;
import com.elravo.fingertip.R;
import com.elravo.fingertip.pic.NewLoadImage;

import java.util.ArrayList;

/**
 * 客户端图片大图展示
 * 
 */
public class CbImageBigShowActivity extends BaseActivity {

	private NoahGallery gallery;
	private ArrayList<String> imageUrlList;
	private int pos;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cb_image_bigshow);
		Intent intent=this.getIntent();
			
		// Without the extra, the gallery is empty; without pos, it starts at item 0.
		imageUrlList=intent.getStringArrayListExtra("imageUrlList");
		pos = intent.getIntExtra("pos", 0);
		if (imageUrlList ==null){
			imageUrlList = new ArrayList<String>();
		}
		gallery = (NoahGallery) findViewById(R.id.img_gallery);
		gallery.setAdapter(new ImageAdapter());
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				try{
					finish();
				}catch (Exception e) {
				}
			}
		});
		gallery.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Selection is set after the adapter so that the gallery opens on the tapped image.
		gallery.setSelection(pos);
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loadImageEnd(msg);
		}
	};
	private void loadImageEnd(Message endMsg) {
		try {
			// Only messages whose what is 4 are used; a null bitmap or a missing key is ignored.
			if (endMsg.what == 4) {
				Bitmap pic = (Bitmap) endMsg.obj;
				if (pic != null){
					Bundle data=endMsg.getData();
					if (data!=null&&data.getString("key")!=null){
						NewLoadImage.getInstance().displayImage(data.getString("key"),pic);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private class ImageAdapter extends BaseAdapter {

		public int getCount() {
			return imageUrlList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is not reused, so every call makes a new view and starts a new load.
			ImageView imageView = new ImageView(CbImageBigShowActivity.this);

			// Each item is the screen width minus getPixels(20) wide and a full screen width tall,
			// so items are close to square with a small margin.
			imageView.setLayoutParams(new Gallery.LayoutParams(FingerTipUtil.getScreeWidth()-FingerTipUtil.getPixels(getResources(), 20),FingerTipUtil.getScreeWidth()));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_image_bg));
			NewLoadImage.getInstance().loadImage(imageUrlList.get(position), 0, imageView, handler);
			return imageView;
		}
	}
}
