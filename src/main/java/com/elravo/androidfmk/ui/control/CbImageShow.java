/*
 * Horizontal gallery of thumbnail images. Callers add URLs with addImageUrl and then call
 * startShow, which sets the size and activity and installs the adapter once. When zoom is enabled,
 * tapping an item opens CbImageBigShowActivity with the big-image list. Thumbnails load through
 * NewLoadImage; handler wraps each finished bitmap as a drawable and passes it back to
 * displayImage by its key.
 */
package com.elravo.androidfmk.ui.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elravo.androidfmk.utils.FingerTipUtil;
import com.elravo.fingertip.R;
import com.elravo.fingertip.pic.NewLoadImage;

import java.util.ArrayList;

/**
 * 客户端图片显示
 * 
 */
public class CbImageShow extends LinearLayout {
	
	/**
	 * imageUrlList sets the item count. bigImageUrlList is filled only by the two-argument
	 * addImageUrl, so positions line up only if every add uses that overload.
	 */
	private ArrayList<String> imageUrlList=new ArrayList<String>();
	private ArrayList<String> bigImageUrlList=new ArrayList<String>();
	private Activity ac;
	/**
	 * setW and setH are passed through getPixels; 0 in either means wrap content.
	 */
	private int setW;
	private int setH;
	/**属性*/
	private NoahGallery gallery;

	public CbImageShow(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.cb_image_show,this,true);
		gallery = (NoahGallery) findViewById(R.id.img_gallery);
		// The gallery reports selection only after a fling settles, not during it.
		gallery.setCallbackDuringFling(false);
	}

	public CbImageShow(Context context) {
		// Delegates with null attributes so that the layout is still inflated.
		this(context, null);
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
				if (pic != null) {
					Drawable draw =new BitmapDrawable(getResources(), pic);
					Bundle data = endMsg.getData();
					if(data!=null&&data.getString("key")!=null){
						NewLoadImage.getInstance().displayImage(data.getString("key"), draw);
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
			// Uses ac, which startShow sets in the same call that installs this adapter.
			ImageView imageView = new ImageView(ac);
			// Both sizes must be nonzero for a fixed size to be used; setting only one falls back
			// to wrap content.
			if(setW!=0&&setH!=0){
				imageView.setLayoutParams(new Gallery.LayoutParams(FingerTipUtil.getPixels(getResources(), setW),FingerTipUtil.getPixels(getResources(), setH)));
			}else{
				imageView.setLayoutParams(new Gallery.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			}
			// Together with CENTER_INSIDE, this keeps the image's aspect ratio within the bounds.
			imageView.setAdjustViewBounds(true);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_image_bg));
			NewLoadImage.getInstance().loadImage(imageUrlList.get(position), 0, imageView, handler);
			return imageView;
		}
	}
	/**
	 * 设置图片的路径，完整路径
	 * @param imageUrl
	 */
	public void addImageUrl(String imageUrl){
		imageUrlList.add(imageUrl);
	}
	public void addImageUrl(String imageUrl,String bigImageUrl){
		imageUrlList.add(imageUrl);
		bigImageUrlList.add(bigImageUrl);
	}
	public void startShow(Activity currAc,boolean ableZoom){
		// Passing 0 for both sizes means wrap content.
		startShow(currAc,ableZoom,0,0);
	}
	/**
	 * 开始展示,如果设置非0参数
	 * @param currAc 调用activity
	 * @param ableZoom 是否可以使用大图
	 * @param width 显示宽度
	 * @param height 显示高度
	 */
	public void startShow(Activity currAc,boolean ableZoom,int width ,int height){
		this.setW=width;
		this.setH=height;
		this.ac=currAc;
		// The adapter and click listener are installed only on the first call. Later calls change
		// the size and activity but ignore ableZoom.
		if(gallery.getAdapter()==null){
			gallery.setAdapter(new ImageAdapter());
			if(ableZoom){
				gallery.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						try{
							// The tapped thumbnail's position is sent as pos, the start index into
							// the big-image list.
							if(bigImageUrlList.size()!=0){
								Intent intent=new Intent(ac,CbImageBigShowActivity.class);
								intent.putStringArrayListExtra("imageUrlList", bigImageUrlList); 
								intent.putExtra("pos", position);
								ac.startActivity(intent);
							}
						}catch (Exception e) {
						}
					}
				});
			}
		}
	}

}
