/*
 * After a new password is set, tapping the complete row starts the login screen in a fresh task
 * with "whereFrom" set to "restart" and closes this screen. finish also removes this activity from
 * the App's activity list.
 */
package com.pb.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.pb.camera.application.App;

public class FindPasswordActivity extends Activity {

	//完成返回界面。
	private LinearLayout mCompleteLinear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.create_new_password);
		// The translucent status bar is applied only on KitKat and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		
		mCompleteLinear = (LinearLayout)findViewById(R.id.find_password_line_complete);
		mCompleteLinear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onSucess();
				FindPasswordActivity.this.finish();
			}
		});
	}
	
	private void onSucess(){
		Intent intent = new Intent(this,LogInActivity.class);
		Bundle bundle=new Bundle();
		bundle.putString("whereFrom","restart");
		intent.putExtras(bundle);
		// CLEAR_TASK with NEW_TASK removes the existing task, so the login screen is the only
		// activity left.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	public void finish() {
		// Removes this activity from the App's activity list before the normal finish.
		App.getInstance().getAllActivity().remove(this);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
