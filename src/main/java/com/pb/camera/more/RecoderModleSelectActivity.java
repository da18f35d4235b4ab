/*
 * Lets the user choose full-time or interval recording. Choosing full-time finishes at once.
 * Choosing interval opens TimePickActivity and keeps this screen open. The mode is reported only
 * when this activity is destroyed, by posting the current mRecodingModel value as a
 * SelectRecoderModeEvent.
 */
package com.pb.camera.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pb.camera.R;
import com.pb.camera.constants.MyContants;
import com.pb.camera.manager.EventManager;

import org.greenrobot.eventbus.EventBus;

public class RecoderModleSelectActivity extends Activity {

    /**
     * Defaults to false until an option is tapped, and the last tap wins.
     */
    public boolean mRecodingModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorder_modle);
        ((TextView)findViewById(R.id.tv_title)).setText(R.string.recoder_modle);
        findViewById(R.id.tv_recoding_full_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecodingModel = MyContants.RECODING_FULL_TIME;
                finish();
            }
        });
        findViewById(R.id.tv_selectTime).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen stays beneath the time picker, so the choice is reported only after
                // the user leaves it.
                mRecodingModel = MyContants.RECODING_INTERVAL;
                Intent intent = new Intent(RecoderModleSelectActivity.this,TimePickActivity.class);
                startActivity(intent);
            }
        });
    }

    public void finishActivity(View v){
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posted after super.onDestroy on every destroy, including a back press with no selection,
        // so subscribers can receive the default false.
        EventBus.getDefault().post(new EventManager.SelectRecoderModeEvent(mRecodingModel));
    }
}
