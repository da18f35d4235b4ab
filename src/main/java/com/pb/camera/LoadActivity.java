/*
 * Runs a splash screen that counts down and then routes the user: with a stored account, password
 * and user id it loads them into App and opens the gesture unlock screen, otherwise the login
 * screen. It shows a cached promotional image or GIF, falling back to a bundled GIF. Meanwhile it
 * fetches the current image address from the server, saves it with its link and title to
 * preferences, and downloads the image under an MD5-based file name for a later launch. Tapping
 * the image opens a web page and pauses the countdown until onResume, and tapping the counter
 * skips the wait.
 */
package com.pb.camera;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pb.camera.application.App;
import com.pb.camera.bean.CarrouselBean;
import com.pb.camera.helper.CommonMethodHelper;
import com.pb.camera.helper.IOHelper;
import com.pb.camera.utils.Constants;
import com.pb.camera.utils.JsonUtil;
import com.pb.camera.webview.WebViewActivity;
import com.pb.camera.work.HttpException;
import com.pb.camera.work.HttpRequest;
import com.pb.camera.work.HttpUtils;
import com.pb.camera.work.HttpUtilsHelper;
import com.pb.camera.work.JpushManger;
import com.pb.camera.work.RequestCallBack;
import com.pb.camera.work.ResponseInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class LoadActivity extends Activity {

    /**
     * Message 0 only supplies the first delay. Message 1 decrements count, redraws the label,
     * reschedules itself each second and calls default_log at 0. Since onCreate posts message 0
     * after 1 s and count starts at 4, navigation happens about 5 s after onCreate.
     */
    private Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    sendEmptyMessageDelayed(1, 1000);
                    break;
                case 1:
                    // While a web page is in front (isStop) or after navigation has started
                    // (isTerminate), the tick does not reschedule, so the loop ends; onResume
                    // restarts it.
                    if (!isTerminate && !isStop) {
                        count--;
                        mTimeText.setText(getSpannableText(mJump + count));
                        // The next tick is queued before default_log runs; once default_log sets
                        // isTerminate, that queued tick does nothing.
                        sendEmptyMessageDelayed(1, 1000);
                        if (count == 0) {
                            default_log();
                        }
                    }
                    break;
            }
        }
    };
    private GifImageView mGifImageView;
    private String rec_pic_url;
    private String rec_url;
    private String mAccount;
    private String mPassword;
    private TextView mTimeText;
    /**
     * Seconds left on the counter; 4 matches the digit written in onCreate.
     */
    private int count = 4;
    /**
     * Set when navigation begins or back is pressed; it stops the countdown and lets default_log
     * act only once.
     */
    private boolean isTerminate = false;
    private String mJump;
    private HttpUtils mHttpUtils;
    /**
     * Taken once when the activity is constructed.
     */
    private String mSdRootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    private String mDataRootPath = null;
    private static final String FOLDER_NAME = "AndroidIma";
    private String mTitle;
    private GifDrawable mGifDrawable;
    /**
     * True while a web page opened from the image is in front, which freezes the countdown.
     */
    private boolean isStop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.load_activity);
        if (Build.VERSION.SDK_INT >= 19) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        mJump = getResources().getString(R.string.jump);
        mHttpUtils = new HttpUtils();
        mTimeText = (TextView) findViewById(R.id.activity_load_time);
        mTimeText.setText(getSpannableText(mJump + "4"));
        mTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                default_log();
            }
        });
        mGifImageView = (GifImageView) findViewById(R.id.activity__load_gif);
        mGifImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // rec_url holds "default" when no link has been cached; in that case a fixed
                // fallback page is opened.
                if (!rec_url.equals("default")) {
                    Intent intent = new Intent(LoadActivity.this, WebViewActivity.class);
                    intent.putExtra("url", rec_url);
                    intent.putExtra("title", mTitle);
                    isStop = true;
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(LoadActivity.this, WebViewActivity.class);
                    intent.putExtra("url", "https://www.vendor.example");
                    intent.putExtra("title", "environment");
                    isStop = true;
                    startActivity(intent);
                }
            }
        });
        // getSpMessage must run before displayGifPicture, which reads rec_pic_url; the fresh
        // address fetched next only takes effect on a later launch.
        getSpMessage();
        displayGifPicture();
        getPictureUrl();
        mHandle.sendEmptyMessageDelayed(0, 1000);
    }

    //为字符串的最后一个字符加颜色
    private Spannable getSpannableText(String info) {
        // Colours the final character red, which is the countdown digit; for example, mJump + 3
        // colours the "3".
        SpannableString ss = new SpannableString(info);
        ss.setSpan(new ForegroundColorSpan(0xffff0000),
                info.length() - 1, info.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * The isTerminate check lets only the first caller, a counter tap or the last tick, navigate;
     * later calls do nothing.
     */
    private synchronized void default_log() {
        if (!isTerminate) {
            isTerminate = true;
            mTimeText.setClickable(false);
            SharedPreferences pre = getSharedPreferences("itisforlife", Activity.MODE_PRIVATE);
            mAccount = pre.getString("account", "default");
            mPassword = pre.getString("password", "default");
            String userid = pre.getString("userid", "default");
            // All three of account, password and user id must differ from the "default" fallback.
            // The other fields are copied into App as stored, even if they are "default".
            if (!mAccount.equals("default") && !mPassword.equals("default") && !userid.equals("default")) {
                String gesture = pre.getString("gesture", "default");
                String openid = pre.getString("openid", "default");
                String email = pre.getString("email", "default");
                String mobile = pre.getString("mobile", "default");
                updateAppUserInfo(mAccount, mPassword, gesture, userid, email, mobile, openid);
                Intent intent0 = new Intent();
                intent0.setClass(this, UnlockGesturePasswordActivity.class);
                intent0.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent0);
                // finish removes the splash so that back does not return to it.
                finish();
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("whereFrom", "load");
                // LogInActivity receives the origin "load" and the error message "0" as extras.
                bundle.putString("errorMessage", "0");
                Intent intent = new Intent(this, LogInActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        }
    }

    private void updateAppUserInfo(String account, String password, String gesture, String userId, String email, String mobile, String openId) {
        App application = App.getInstance();
        application.setAccount(account);
        application.setPassword(password);
        application.setOpenId(openId);
        application.setGesture(gesture);
        application.setMobile(mobile);
        application.setEmail(email);
        application.setUserId(userId);
    }

    //获取图片地址
    private void getPictureUrl() {
        String url = Constants.getLoadingPictureUrl();
        mHttpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("123", "图片地址" + responseInfo.result.toString());
                // Only the first entry of data is used; an unparsable body, a missing list or an
                // empty list leaves the cached values unchanged. Network failures are ignored.
                CarrouselBean ca = JsonUtil.parseJsonToBean(responseInfo.result, CarrouselBean.class);
                if (ca != null && ca.data != null) {
                    if (ca.data.size() == 0) {
                        return;
                    }
                    CarrouselBean.DataBean db = ca.data.get(0);
                    SharedPreferences sp = getSharedPreferences("loadpicture", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("rec_pic_url", db.rec_pic_url);
                    editor.putString("rec_url", db.rec_url);
                    editor.putString("title", db.rec_title);
                    // commit writes synchronously, so the new values are stored before the
                    // download starts.
                    editor.commit();
                    //根据图片的地址获取图片
                    getLoadingPicture(db.rec_pic_url);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    //根据图片的地址从服务器上获取图片
    private void getLoadingPicture(final String url) {
        // Nothing is downloaded when a file named from this URL is already present.
        boolean flag = fileExists(url);
        if (flag)
            return;
        final String path = Constants.getLoadingPicture(url);
        okhttp3.Request request = new okhttp3.Request.Builder()
            .url(path)
            .build();
        okhttp3.Call call = HttpUtilsHelper.getHelper().client.newCall(request);
        // enqueue runs the callback on an OkHttp background thread, so this network and file work
        // stays off the UI thread.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    return;
                }
                // The body is read in 200-byte chunks into memory, so the whole image is buffered
                // before it is written.
                byte[] bytes = new byte[200];
                ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
                InputStream inputStream = response.body().byteStream();
                while (true) {
                    int count = inputStream.read(bytes, 0, bytes.length);
                    if (count == -1)
                        break;
                    outSteam.write(bytes, 0, count);
                }
                bytes = outSteam.toByteArray();
                // The file name is the MD5 of the URL plus the text after its last dot, or "txt"
                // if there is none; for example, ".../pic.gif" becomes "<md5>.gif".
                // displayGifPicture builds the same name to find it.
                String fileName = CommonMethodHelper.MD5(url);
                String pictureType = getPictureType(url);
                if (pictureType == null) {
                    pictureType = "txt";

                }
                String fileDir = getStorageDirectory();
                String filePath = fileDir + File.separator + fileName + "." + pictureType;
                File file = new File(filePath);
                try {
                    File parentFile = file.getParentFile();
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    // An existing file is deleted and recreated empty; failures here are only
                    // printed, and the write below is still attempted.
                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();
                    file.setWritable(Boolean.TRUE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                IOHelper.writeBinaryFile(bytes, file);
            }
        });

    }

    //判断文件是否存在
    private boolean fileExists(String url) {
        String fileDir = getStorageDirectory();
        String fileName = CommonMethodHelper.MD5(url);
        String pictureType = getPictureType(url);
        String filePath = fileDir + File.separator + fileName + "." + pictureType;
        File file = new File(filePath);
        return file.exists();
    }

    //显示缓存的启动图片，没有则显示默认的gif
    private void displayGifPicture() {
        // The path is built the same way as in the download, including the "txt" fallback, so both
        // refer to the same file.
        if (!rec_pic_url.equals("default")) {
            String pType = getPictureType(rec_pic_url);
            if (pType == null) {
                pType = "txt";
            }
            String fileName = getStorageDirectory() + File.separator + CommonMethodHelper.MD5(rec_pic_url) + "." + pType;
            try {
                // Any extension that does not contain "gif" is decoded as a bitmap. A missing file
                // shows the loading drawable, null bytes fall back to the bundled GIF, and a
                // bitmap that fails to decode leaves the view as it was.
                if (!pType.contains("gif")) {
                    // 加载jpg
                    File bitFile = new File(fileName);
                    if (!bitFile.exists()) {
                        Log.i("123", "数据不存在");
                        // 文件不存在
                        mGifImageView.setImageResource(R.drawable.loading);
                    } else {
                        FileInputStream fileInputStream = new FileInputStream(bitFile);
                        byte[] bytes = IOHelper.streamToByte(fileInputStream);
                        if (bytes != null) {
                            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            if (bitmap != null) {
                                mGifImageView.setImageBitmap(bitmap);
                            }
                        } else {
                            displayDefaultGif();
                        }
                    }
                } else {
                    // GifDrawable opens the file directly; a missing or unreadable file throws,
                    // and the catch below then shows the bundled GIF.
                    mGifDrawable = new GifDrawable(fileName);
                    mGifImageView.setImageDrawable(mGifDrawable);
                    mGifDrawable.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("123", "图片报错了" + e.getMessage() + e.getCause());
                displayDefaultGif();
            }
        } else {
            displayDefaultGif();
        }
    }

    private void displayDefaultGif() {
        try {
            // The asset "introducepic.gif" is shown when no image is cached or when loading the
            // cached one fails.
            mGifDrawable = new GifDrawable(getAssets(), "introducepic.gif");
            mGifImageView.setImageDrawable(mGifDrawable);
            mGifDrawable.start();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    private void getSpMessage() {
        SharedPreferences sp = getSharedPreferences("loadpicture", MODE_PRIVATE);
        rec_pic_url = sp.getString("rec_pic_url", "default");
        rec_url = sp.getString("rec_url", "default");
        mTitle = sp.getString("title", "default");
    }

    private String getPictureType(String pictureName) {
        // Returns the text after the last dot, or null if there is no dot; for example,
        // "x/pic.png" gives "png".
        String[] pNames = pictureName.split("\\.");
        if (pNames.length > 1) {
            return pNames[pNames.length - 1];
        } else {
            return null;
        }
    }

    //获取SD卡的完整路径
    private String getStorageDirectory() {
        // Uses external storage when it is mounted, otherwise the app's internal files directory,
        // both under the AndroidIma folder.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? mSdRootPath + File.separator + FOLDER_NAME : getFilesDir() + File.separator + FOLDER_NAME;
    }


    @Override
    public void finish() {
        // Removes itself from App's activity list and releases the GIF's native memory before
        // finishing. onDestroy repeats the release, but the null check makes it run only once.
        App.getInstance().getAllActivity().remove(this);
        if (mGifDrawable != null) {
            mGifDrawable.stop();
            mGifImageView.setImageDrawable(null);
            mGifDrawable.recycle();
            mGifDrawable = null;
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if (mGifDrawable != null) {
            mGifDrawable.stop();
            mGifImageView.setImageDrawable(null);
            mGifDrawable.recycle();
            mGifDrawable = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back marks the splash as terminated, so the countdown will not navigate after back has
        // closed it.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            isTerminate = true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    protected void onResume() {
        // Registers with JpushManger while in front; onPause removes the registration.
        JpushManger.getJpushMangerr().setmJpush(this);
        // On return from the web page, the current count is redrawn and pending ticks of both
        // kinds are dropped, so that a single loop restarts after 1 s.
        if (isStop) {
            isStop = false;
            mTimeText.setText(getSpannableText(mJump + count));
            mHandle.removeMessages(0);
            mHandle.removeMessages(1);
            mHandle.sendEmptyMessageDelayed(1, 1000);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        JpushManger.getJpushMangerr().removePushJush(this);
        super.onPause();
    }
}
