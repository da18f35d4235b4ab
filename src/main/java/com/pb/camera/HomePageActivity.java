/*
 * Hosts the main screen, where three tab TextViews switch among a home, a message and a personal
 * fragment in one container. Each switch runs one transaction that hides every existing fragment
 * and then shows or lazily adds the chosen one. The home fragment is added at start under the tag
 * "homeFragment", and activity and permission results reach it through that tag. A listener set on
 * the NoticeMessageManager singleton updates a red unread badge and passes the notice list to the
 * home fragment. Opening the message tab empties that list and hides the badge, and back must be
 * pressed twice within two seconds to exit.
 */
package com.pb.camera;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import com.pb.camera.application.App;
import com.pb.camera.bean.NoticeMessage;
import com.pb.camera.fragment.HomeFragment;
import com.pb.camera.fragment.MessageFragment;
import com.pb.camera.fragment.MyFragment;
import com.pb.camera.roommanager.ExistApp;
import com.pb.camera.utils.Logger;
import com.pb.camera.work.BuglyManger;
import com.pb.camera.work.JpushManger;
import com.pb.camera.work.NoticeMessageManager;

import java.util.List;

public class HomePageActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Time in milliseconds of the last back press that showed the exit toast; starting at 0 makes
     * the first press always exceed the 2000 ms window.
     */
    private long exitTime = 0;
    /**
     * Badge text shown once more than 99 notices are pending.
     */
    private String moreMessage;
    public interface OnGetNotificationMessage {
        public void onGetNotificationMessage(List<NoticeMessage> list);
    }

    private HomeFragment mHomePageFragment;
    private MessageFragment mMessageFragment;
    private MyFragment mMyFragment;
    private FragmentManager fragmentManager;
    private TextView mTextHome;
    private TextView mTextMessage;
    private TextView mTextMy;
    private TextView mTextUnread;
    private String mCurrentNetName;
    /**
     * Set by exitApp so that further quick back presses do not call ExistApp.existApp again.
     */
    private boolean isExist=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // initOther must run before initView, because the notice listener registered there reads
        // moreMessage.
        initOther();
        initView();
    }
    //主页的布局
    private void initView() {
        mTextHome = findViewById(R.id.home_page_text_home);
        mTextUnread = findViewById(R.id.unread_msg);
        mTextMessage = findViewById(R.id.home_page_text_message);
        // Sizing is deferred to the first pre-draw pass because view heights are still 0 before
        // layout.
        setUnreadTextViewPoition(mTextMessage);
        addMesageChangeListener();
        mTextMy = findViewById(R.id.home_page_text_personal_center);
        mTextHome.setOnClickListener(this);
        // The home tab starts selected to match the home fragment added at the end of this method.
        mTextHome.setSelected(true);      // 首次显示为选择状态
        mTextMessage.setOnClickListener(this);
        mTextMy.setOnClickListener(this);
        mHomePageFragment = new HomeFragment();
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft1 = fragmentManager.beginTransaction();
        // The tag "homeFragment" is what onActivityResult and onRequestPermissionsResult look up
        // to forward results.
        ft1.add(R.id.home_page_fragment_container, mHomePageFragment, "homeFragment");
        ft1.commit();
    }

    private void initOther() {
        moreMessage=getString(R.string.more_message);
    }

    /**
     *设置红色提醒未读提示的TextView显示的位置
     */
    private void setUnreadTextViewPoition(final View messageView) {
        ViewTreeObserver vto = mTextUnread.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The badge's parent becomes as tall as the message tab plus half the badge, using
                // integer division; for example, a 21px badge over a 100px tab gives 10 + 100 =
                // 110.
                float f = mTextUnread.getHeight() / 2 + messageView.getHeight();
                ViewGroup viewGroup = (ViewGroup) mTextUnread.getParent();
                ViewGroup.LayoutParams lParams = viewGroup.getLayoutParams();
                lParams.height = (int) f;
                viewGroup.setLayoutParams(lParams);
                // The listener removes itself, so the parent is resized once rather than on every
                // frame.
                mTextUnread.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    private void addMesageChangeListener() {
        // Replaces any listener already held by the singleton; onStop sets it back to null when
        // this activity finishes.
        NoticeMessageManager.getNoticeMessageManager().setOnNoticeNumChangerInterface(new NoticeMessageManager.NoticeNumChangerInterface() {
            @Override
            public void onNoticeNumChangerInterface(List<NoticeMessage> listNotice) {
                Log.i("123", "告警推送");
                // A null or empty list leaves the badge as it was instead of hiding it.
                if (listNotice == null || listNotice.size() == 0) {
                    return;
                }
                int total = (int) listNotice.size();
                // Counts from 1 to 99 are shown as digits, and 100 or more show moreMessage, so
                // the badge never holds three digits.
                if (total <= 99) {
                    mTextUnread.setText(total + "");
                    Log.i("123", "告警推送99");
                } else {
                    mTextUnread.setText(moreMessage);
                }
                mTextUnread.setVisibility(View.VISIBLE);
                // The list is forwarded only while the home fragment is attached to this activity.
                if (mHomePageFragment != null && mHomePageFragment.isAdded()) {
                    mHomePageFragment.onGetNotificationMessage(listNotice);
                }
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {             //窗口获得焦点的时候回调的函数
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onClick(View v) {        // 实现页面跳转
        // Every existing fragment is hidden and every tab deselected first, so only the tapped tab
        // and its fragment remain visible after the commit.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        hiddenFragment(ft);
        setSelected(false);
        switch (v.getId()) {
            case R.id.home_page_text_home:
                if (mHomePageFragment == null) {
                    mHomePageFragment = new HomeFragment();
                    ft.add(R.id.home_page_fragment_container, mHomePageFragment, "homeFragment");
                } else {
                    ft.show(mHomePageFragment);
                }
                v.setSelected(true);
                break;
            case R.id.home_page_text_message:
                // Opening messages counts as reading them: notices are cleared through
                // JpushManger, the shared list is emptied and the badge is hidden, so the next
                // push counts from zero.
                JpushManger.getJpushMangerr().clearAllNotices(getApplicationContext());
                NoticeMessageManager.getNoticeMessageManager().listNotice.clear();
                mTextUnread.setText("");
                mTextUnread.setVisibility(View.INVISIBLE);
                if (mMessageFragment == null) {
                    mMessageFragment = new MessageFragment();
                    ft.add(R.id.home_page_fragment_container, mMessageFragment, "message");
                } else {
                    ft.show(mMessageFragment);
                }
                v.setSelected(true);
                break;
            case R.id.home_page_text_personal_center:
                if (mMyFragment == null) {
                    mMyFragment = new MyFragment();
                    ft.add(R.id.home_page_fragment_container, mMyFragment, "my");
                } else {
                    ft.show(mMyFragment);
                }
                v.setSelected(true);
                break;
        }
        // commitAllowingStateLoss lets the tab switch go through even after the activity state has
        // been saved.
        ft.commitAllowingStateLoss();
    }

    /**
     * Null checks are needed because the message and personal fragments are only created on their
     * first tap.
     */
    private void hiddenFragment(FragmentTransaction ft) {
        if (mHomePageFragment != null) {
            ft.hide(mHomePageFragment);
        }
        if (mMessageFragment != null) {
            ft.hide(mMessageFragment);
        }
        if (mMyFragment != null) {
            ft.hide(mMyFragment);
        }
    }

    /**
     * Maps the selected tab to 0 for home, 1 for message and 2 for personal; with no tab selected
     * it returns 0.
     */
    private int getSelectedPage() {
        int selectPage = 0;
        if (mTextHome.isSelected()) {
            selectPage = 0;
        } else if (mTextMessage.isSelected()) {
            selectPage = 1;
        } else if (mTextMy.isSelected()) {
            selectPage = 2;
        }
        return selectPage;
    }

    private void setSelected(boolean what) {
        mTextHome.setSelected(what);
        mTextMessage.setSelected(what);
        mTextMy.setSelected(what);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only to the fragment tagged "homeFragment"; the other fragments do
        // not receive them here.
        if (getSupportFragmentManager().findFragmentByTag("homeFragment") != null)
            getSupportFragmentManager().findFragmentByTag("homeFragment").onActivityResult(requestCode, resultCode, data);
    }

    // The add-device scanner asks for the camera through this activity; its answer goes on to HomeFragment.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (getSupportFragmentManager().findFragmentByTag("homeFragment") != null)
            getSupportFragmentManager().findFragmentByTag("homeFragment").onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        // On every resume, the current user id from App is registered as the push alias and as the
        // crash-report user id.
        JpushManger.getJpushMangerr().setJupshWithAlias(this, App.getInstance().getUserId_2());
        BuglyManger.getBuglyManger().setBuglyUserId(App.getInstance().getUserId_2());
        Logger.d("HomepagerActivity", "注册极光的用户别名 id" + App.getInstance().getUserId_2() + App.getInstance().getAccount());

        super.onResume();
        Logger.d("HomepagerActivity", "resumed successed");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    protected void onStop() {
        // Only on a real finish, not an ordinary stop, is the shared notice list cleared and the
        // listener detached, so the singleton stops calling into this activity's views.
        if (this.isFinishing()) {
            NoticeMessageManager.getNoticeMessageManager().listNotice.clear();
            NoticeMessageManager.getNoticeMessageManager().setOnNoticeNumChangerInterface(null);
        }
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // A press more than 2000 ms after the last toast shows the toast again and
                // restarts the window; for example, presses at 10000 and 11500 ms exit, while
                // presses at 10000 and 12500 ms show the toast twice.
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis();
                } else {
                    if (!isExist)
                        exitApp();
                }
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    private void exitApp() {
        isExist=true;
        ExistApp.existApp();
        finish();
    }

    /**
     * 检查有无网络连接
     *
     * @return true -有网络, false -无网络
     */
    private boolean isNetworkConnected(Context context) {
        // A null context also yields false, as does a missing active network.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }
}
