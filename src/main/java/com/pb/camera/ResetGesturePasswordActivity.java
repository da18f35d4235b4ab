/*
 * Asks the user for the account password before a gesture reset. The input is encrypted with
 * Encryption.encode and compared with the already-encrypted password that LogInActivity stored in
 * App. On a match, a ResetPresenter is stored in ObjectTransferHelper under "reset" and
 * CreateGesturePasswordActivity is opened with whereFrom "reset", then this activity finishes. On
 * a mismatch a toast is shown. The finish button only closes the screen.
 */
package com.pb.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.pb.camera.application.App;
import com.pb.camera.helper.ObjectTransferHelper;
import com.pb.camera.mvp.gesture.ResetModule;
import com.pb.camera.mvp.gesture.ResetPresenter;
import com.pb.camera.utils.Encryption;

public class ResetGesturePasswordActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_gesture_password);
		intiView();
	}

	private void intiView() {
		final EditText passwordEdit = (EditText) this
				.findViewById(R.id.activity_reset_gesture_edit);
		
		
		View viewNext = this.findViewById(R.id.activity_reset_gesture_next);
		viewNext.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				String password = passwordEdit.getText().toString();
				// toString() on the text returns a string, never null, so empty input is still
				// encrypted and compared like any other.
				if (password != null) {
					password=Encryption.encode(password);
					if (password.equals(App.getInstance().getPassword())) {
						ResetModule module = new ResetModule();
						ResetPresenter presenter = new ResetPresenter(module);
						// The key "reset" must match the whereFrom extra below, so the gesture
						// screen can fetch this presenter.
						ObjectTransferHelper.getInstance().addItem("reset",
								presenter);
						Bundle bundle = new Bundle();
						bundle.putString("whereFrom", "reset");
						Intent intent = new Intent(
								ResetGesturePasswordActivity.this,
								CreateGesturePasswordActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
					} else {
						Toast.makeText(
								ResetGesturePasswordActivity.this,
								getString(R.string.password_wrong),
										Toast.LENGTH_SHORT).show();;
					}
				}

			}
			
		});
		
		View viewFinsish=this.findViewById(R.id.activity_reset_gesture_finish);
		viewFinsish.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				ResetGesturePasswordActivity.this.finish();
			}
		});
		
	}
}
