/*
 * A title-less search screen, styled as a dialog. Tapping its image sends the typed key to
 * LowerPriceListActivity, with the same "type" and "key" extras and CLEAR_TOP flag as
 * SearchActivity. Creating it also sets the shared flag InfoConf.FIRST_ISRESUMN to false.
 */
package com.elravo.fingertip.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravo.androidfmk.utils.InfoConf;
import com.elravo.fingertip.R;
import com.elravo.fingertip.activity.activity.LowerPriceListActivity;

public class SearchDialog extends Activity {
	private ImageView searchDialogImg;
	private TextView key;
	private String searchType;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		InfoConf.FIRST_ISRESUMN = false;
		
		// requestWindowFeature has to come before setContentView; Android throws if it is called
		// after the content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.searchdialog);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		searchType = getIntent().getStringExtra("searchType");
		key = (TextView) findViewById(R.id.key);
		searchDialogImg = (ImageView) findViewById(R.id.searchDialogImg);
		searchDialogImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The current text is read on each tap, so edits made after the screen opened are
				// included.
				String keyStr = key.getText().toString();

				Intent intent = new Intent(SearchDialog.this,
						LowerPriceListActivity.class).addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// "lowerPrice" becomes "0" and every other searchType becomes "1".
				intent.putExtra("type", searchType.equals("lowerPrice") ? "0"
						: "1");
				intent.putExtra("key", keyStr);
		       startActivity(intent);

			}
		});
	}

}
