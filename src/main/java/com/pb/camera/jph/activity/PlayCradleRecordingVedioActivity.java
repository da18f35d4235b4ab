/*
 * Screen that fetches one camera's cloud recordings for a range of recent days and shows them in a
 * plain text list. onCreate builds the views, computes the start and end timestamps, and sends a
 * single GET through HttpUtils. The success callback parses the JSON into AllCradleMoives, and
 * then hands the result to runOnUiThread. Every change to the list, the adapter and the empty view
 * happens on the UI thread. Errors and network failures only show a toast.
 */
package com.pb.camera.jph.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pb.camera.R;
import com.pb.camera.application.App;
import com.pb.camera.bean.AllCradleMoives;
import com.pb.camera.bean.CradleMoive;
import com.pb.camera.utils.JsonAnalyle;
import com.pb.camera.utils.JsonUtil;
import com.pb.camera.utils.Url;
import com.pb.camera.work.HttpException;
import com.pb.camera.work.HttpRequest;
import com.pb.camera.work.HttpUtils;
import com.pb.camera.work.RequestCallBack;
import com.pb.camera.work.ResponseInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 云台摄像机的云录像列表：extras UID 和 TYPE 指定摄像机，列出最近 DAYS 天的云存储录像
 * (function=QryCloudVideoList).
 */
public class PlayCradleRecordingVedioActivity extends AppCompatActivity {

    /**
     * Intent extra keys; a missing extra yields null, which is passed on to
     * Url.searchCradleSaveMoives unchanged.
     */
    public static final String UID = "uid";
    public static final String TYPE = "type";
    /**
     * Range length in calendar days including today: with 7, the start is six days back at
     * 00:00:00 and the end is today at 23:59:59.
     */
    private static final int DAYS = 7;

    /**
     * Backing list of mAdapter; it is changed only inside runOnUiThread, and each change must be
     * followed by notifyDataSetChanged.
     */
    private final List<CradleMoive> mMoives = new ArrayList<>();
    private ArrayAdapter<CradleMoive> mAdapter;
    private TextView mTvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cradle_recording);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("云录像");
        mTvEmpty = (TextView) findViewById(R.id.tv_cradle_recording_empty);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mMoives);
        ((ListView) findViewById(R.id.lv_cradle_recording)).setAdapter(mAdapter);

        String uid = getIntent().getStringExtra(UID);
        String type = getIntent().getStringExtra(TYPE);
        // Formats in the device's default time zone, so the range follows local calendar days.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String end = format.format(new Date()) + " 23:59:59";
        // Six days back is 6 × 86,400,000 = 518,400,000 ms. The 24L keeps the product in long
        // arithmetic, so a larger DAYS cannot overflow int.
        String start = format.format(new Date(System.currentTimeMillis() - (DAYS - 1) * 24L * 3600 * 1000)) + " 00:00:00";
        // The timestamps contain a space and colons, so they are URL-encoded first (space becomes
        // "+", ":" becomes "%3A"); the user id, type and uid are passed unencoded.
        String url = Url.searchCradleSaveMoives(App.getInstance().getUserId_2(), type, uid, urlEncode(start), urlEncode(end));
        new HttpUtils().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Parsing runs on the callback thread; only the finished result is captured by the
                // UI runnable, and a null result is handled there.
                final AllCradleMoives moives = JsonUtil.parseJsonToBean(responseInfo.result, AllCradleMoives.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Errcode "0" means success. Otherwise the toast shows JsonAnalyle's
                        // message for the code, or get_failed when parsing failed or no message
                        // exists, and the previous list stays as it was.
                        if (moives == null || !"0".equals(moives.getErrcode())) {
                            String msg = moives == null ? null : JsonAnalyle.getErrMsg(moives.getErrcode());
                            Toast.makeText(PlayCradleRecordingVedioActivity.this,
                                    msg == null ? getString(R.string.get_failed) : msg, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Replaces rather than appends, so the list shows only the latest
                        // response; a null data field leaves it empty.
                        mMoives.clear();
                        if (moives.getData() != null) {
                            mMoives.addAll(moives.getData());
                        }
                        mAdapter.notifyDataSetChanged();
                        // The empty-state text appears only when the successful response held no
                        // recordings.
                        mTvEmpty.setVisibility(mMoives.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }

            @Override
            public void onFailure(HttpException exception, String str) {
                // A network failure shows net_error and leaves the list and the empty view
                // unchanged.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PlayCradleRecordingVedioActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            // Start and progress callbacks are not used.
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long countLength, long current, boolean bool) {
            }
        });
    }

    /**
     * UTF-8 is a charset every Java platform must support, so the fallback that returns the raw
     * string should not be reached.
     */
    private static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
