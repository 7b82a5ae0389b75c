/*
 * Offers two ways to search. The camera image opens CaptureActivity, and the key button opens
 * LowerPriceListActivity with the typed text. The "searchType" extra this screen was started with
 * goes to CaptureActivity as is. It also chooses the "type" extra sent to the list screen.
 */
package com.elravo.fingertip.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravo.fingertip.R;
import com.elravo.fingertip.activity.activity.LowerPriceListActivity;

public class SearchActivity extends Activity {
	private ImageView cameraImage;
	private TextView searchTip;
	private EditText key;
	private Button keyBtn;
	private String searchType;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		
		setContentView(R.layout.search);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		cameraImage = (ImageView) findViewById(R.id.cameraImage);
		key = (EditText) findViewById(R.id.key);
		keyBtn = (Button) findViewById(R.id.keyBtn);
		// Read once here; both click listeners use this captured value.
		searchType = getIntent().getStringExtra("searchType");
		
		cameraImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(SearchActivity.this, CaptureActivity.class);
				intent.putExtra("searchType", searchType);
				startActivity(intent);
			}
		});

		keyBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The text is sent as typed, including an empty string.
				String keyStr=key.getText().toString();
				Intent intent = new Intent(SearchActivity.this,
						LowerPriceListActivity.class).addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// "lowerPrice" maps to "0"; any other search type maps to "1".
				intent.putExtra("type", searchType.equals("lowerPrice") ? "0"
						: "1");
				intent.putExtra("key", keyStr);
				startActivity(intent);
			}
		});

	}

}
