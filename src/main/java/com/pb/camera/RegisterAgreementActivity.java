/*
 * Shows the registration agreement. It reads the bundled asset register_agreement.txt as UTF-8,
 * line by line, into one string and sets it on the text view during onCreate.
 */
package com.pb.camera;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RegisterAgreementActivity extends FragmentActivity  {
	
	
	private TextView mTextView;
	
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_register_agreement);
		initView();
		Log.i("123", "注册协议oncreate");
	}
	
	
	private void initView(){
		mTextView=(TextView) findViewById(R.id.register_agreement_text);
		InputStream is = null;
		try{
			is = getAssets().open("register_agreement.txt");
			InputStreamReader inputReader = new InputStreamReader(is, "utf-8");
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			StringBuffer Result = new StringBuffer();
			do {
				line = bufReader.readLine();
				if (line != null) {
					Result.append(line);
					// readLine strips line terminators, so each line is re-ended with \r\n to keep
					// the text's line breaks.
					Result.append("\r\n");
				}
			} while (line != null);
			mTextView.setText(Result);
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("123", "注册协议出错"+e.getMessage().toString());
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
