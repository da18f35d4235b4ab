/*
 * Shows the environment_listview_adapter layout as a whole screen, and does nothing else.
 */
package com.pb.camera;

import android.app.Activity;
import android.os.Bundle;

public class TestActivity extends Activity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.environment_listview_adapter);
	}

}
