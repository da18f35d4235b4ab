/*
 * Shows a help image chosen by the step number in the "step" extra; closeHelp finishes the
 * activity.
 */
package com.pb.camera.setwifi;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.pb.camera.R;

public class HelpActivity extends AppCompatActivity {

    public static final String STEP_NUM = "step";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        ImageView imageView = (ImageView) findViewById(R.id.iv_show_help);
        // A missing extra gives -1, which matches no case and leaves the image as set in the
        // layout.
        int stepNum = getIntent().getIntExtra(STEP_NUM,-1);
        switch (stepNum){
            case 4:
                imageView.setImageResource(R.drawable.help_wifi_require);
                break;
            case 5:
                imageView.setImageResource(R.drawable.help_connect_why_connect_failed);
                break;
            case 3:
                imageView.setImageResource(R.drawable.help_without_ipc_code);
                break;
            case 2:
                imageView.setImageResource(R.drawable.help_without_hint);
                break;
            case 6:
                // Falls through into default, which only breaks, so the outcome matches an
                // explicit break.
                imageView.setImageResource(R.drawable.help_reset_failure);
            default:
                break;
        }
    }

    /**
     * Public with a single View parameter, the signature android:onClick handlers use.
     */
    public void closeHelp(View view){
        finish();
    }
}
