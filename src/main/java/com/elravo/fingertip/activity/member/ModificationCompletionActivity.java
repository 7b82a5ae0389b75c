/*
 * Shows the result of a profile update opened by MemberMaterialActivity. Its "IS_SUCC" extra picks
 * the success or failure image, text and header. Its "TYPE" extra decides where the main button
 * leads: "shopCart" returns to ShoppingCartActivity and anything else goes to Index. A second
 * button always opens MemberActivity.
 */
package com.elravo.fingertip.activity.member;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elravo.androidfmk.ui.BaseActivity;
import com.elravo.fingertip.R;
import com.elravo.fingertip.activity.Index;
import com.elravo.fingertip.activity.order.ShoppingCartActivity;

/**
 * Title: 修改完成
 */
public class ModificationCompletionActivity extends BaseActivity {
	private TextView completionImg;
	private TextView completionTxt;
	private Button goIndexBtn;
	private Button toMemberIndexBtn;
	
	private String type;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modification_completion);
		
		this.completionImg = (TextView) findViewById(R.id.completionImg);
		this.completionTxt = (TextView) findViewById(R.id.completionTxt);
		this.goIndexBtn = (Button) findViewById(R.id.goIndexBtn);
		this.toMemberIndexBtn = (Button) findViewById(R.id.toMemberIndexBtn);
		
		// Both extras are set by MemberMaterialActivity; TYPE may be null when the profile screen
		// was opened without a "type".
		String isSucc = getIntent().getStringExtra("IS_SUCC");
		this.type = getIntent().getStringExtra("TYPE");
		
		// Only "1" and "0" change the image, text and header. Any other value leaves the layout's
		// defaults and never calls initHeadView.
		if(isSucc.equals("1")){
			this.completionImg.setBackgroundDrawable(this.getApplicationContext().getResources().getDrawable(R.drawable.completion_succ));
			this.completionTxt.setText("恭喜你修改成功");
			this.setHeadName("修改成功");
			this.initHeadView();
			// Coming from the shopping cart, the main button's label changes so it matches where
			// the button will go.
			if(type != null && "shopCart".equals(type)) {
				this.goIndexBtn.setText("回到购物车");
			}
		}else if(isSucc.equals("0")){
			this.completionImg.setBackgroundDrawable(this.getApplicationContext().getResources().getDrawable(R.drawable.completion_fail));
			this.completionTxt.setText("很遗憾，修改失败");
			this.setHeadName("修改失败");
			this.initHeadView();
			if(type != null && "shopCart".equals(type)) {
				this.goIndexBtn.setText("回到购物车");
			}
		}
		
		
		// Each target is started with FLAG_ACTIVITY_CLEAR_TOP, so a copy already in the task is
		// brought forward and the screens above it are closed.
		this.goIndexBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent;
				if(type != null && "shopCart".equals(type)) {
					intent = new Intent(ModificationCompletionActivity.this,ShoppingCartActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}else{
					intent = new Intent(ModificationCompletionActivity.this,Index.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
				startActivity(intent);
			}
		});	
		
		this.toMemberIndexBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// This button ignores TYPE and always opens MemberActivity with the same clear-top
				// behaviour.
				Intent intent = new Intent(ModificationCompletionActivity.this,MemberActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});	
	}
}
