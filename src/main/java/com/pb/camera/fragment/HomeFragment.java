/*
 * Runs the app's home page: one ViewPager page per room from RoomManager, a title bar that shows a
 * plain title, environment readings or the latest notification, and an icon for the home mode of
 * the current room's gateway. onCreate resets the room and device singletons and registers this
 * fragment as their listener, on EventBus and on EnvironmentInfoViewUtils. initView wires the
 * pager and starts InitialApp.initApp, whose callback fills the adapter and fetches page 0's mode.
 * Room and device callbacks may arrive off the UI thread, so they go through runInUi. Mode changes
 * take two requests, first the mode id and then the mode upload. A main-thread Handler delays page
 * refreshes and retries default-password uploads.
 */
package com.pb.camera.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pb.camera.ActivityEquipmentWarn;
import com.pb.camera.ActivityHomeMode;
import com.pb.camera.EquipmentManagerActivity;
import com.pb.camera.HomePageActivity;
import com.pb.camera.R;
import com.pb.camera.adapter.HomePageViewPagerAdapter;
import com.pb.camera.add_device.AddDeviceNotice;
import com.pb.camera.application.App;
import com.pb.camera.bean.EnvironmentData;
import com.pb.camera.bean.Equipment;
import com.pb.camera.bean.ModeId;
import com.pb.camera.bean.NoticeMessage;
import com.pb.camera.bean.Room;
import com.pb.camera.fragment.DialogFragment.DeleteErrorFragment;
import com.pb.camera.fragment.DialogFragment.HomeManagerDialogFragment;
import com.pb.camera.fragment.DialogFragment.HomeModeManagerDialogFragment;
import com.pb.camera.fragment.DialogFragment.ProgressDialogFragment;
import com.pb.camera.fragment.DialogFragment.ShareCamerDialogFragment;
import com.pb.camera.fragment.DialogFragment.UpdateAppDialogFragment;
import com.pb.camera.h264.PlayCurrentViewActivity;
import com.pb.camera.helper.EquipmentHelper;
import com.pb.camera.jph.activity.LinkedWarningJumpActivity;
import com.pb.camera.manager.EventManager;
import com.pb.camera.minterface.RoomChangeListener;
import com.pb.camera.minterface.RoomDeviceChangeListener;
import com.pb.camera.minterface.mLisener.MTextChangeListener;
import com.pb.camera.mvp.environment.EnvironmentModule;
import com.pb.camera.mvp.equipmentmanager.EquipmentManagerModule;
import com.pb.camera.mvp.homefragment.HomeFragmentPresenter;
import com.pb.camera.mvp.homefragment.IHomeFragmentView;
import com.pb.camera.roommanager.GlobalEquipmentOnLineManager;
import com.pb.camera.roommanager.GlobalRoomDeviceManager;
import com.pb.camera.roommanager.HomeModeManager;
import com.pb.camera.roommanager.HomeModeSwitch;
import com.pb.camera.roommanager.InitialApp;
import com.pb.camera.roommanager.RoomDeviceManager;
import com.pb.camera.roommanager.RoomManager;
import com.pb.camera.roommode.object.DeviceType;
import com.pb.camera.setwifi.SettingCameraNetActivity;
import com.pb.camera.utils.Constants;
import com.pb.camera.utils.Encryption;
import com.pb.camera.utils.EnvironmentInfoViewUtils;
import com.pb.camera.utils.JsonAnalyle;
import com.pb.camera.utils.Logger;
import com.pb.camera.utils.Url;
import com.pb.camera.view.HDAlertDialogBuilder;
import com.pb.camera.view.TabPageIndicator;
import com.pb.camera.work.DevicesPasswordManger;
import com.pb.camera.work.HttpUtils;
import com.pb.camera.work.NoticeMessageManager;
import com.pb.camera.work.dr_peng.ChannleWorkInterface;
import com.pb.camera.work.dr_peng.DrPengChannleWork;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the click listener for its own views and for the dialog fragments it opens, as the room
 * and device change listener, as the notification receiver and as the presenter's view.
 */
public class HomeFragment extends Fragment implements
    View.OnClickListener, RoomChangeListener, RoomDeviceChangeListener, HomePageActivity.OnGetNotificationMessage, IHomeFragmentView {

  /**
   * Message.what for a delayed retry of the default password upload; the handler tells it apart
   * from performRefresh.
   */
  private static final int RETRY_UP_LOAD_DAFAULT_PASSWORD = 511;
  private ViewPager mViewPager;

  private RoomManager mRoomManager;

  private TabPageIndicator mIndicator;

  private HomePageViewPagerAdapter mAdapter;

  private LayoutInflater mInflater;

  /**
   * Taken once in onCreate and then indexed by pager position, so the code relies on the adapter's
   * pages being in the same order as this list.
   */
  private List<Room> rooms;

  private Dialog mNewHomeDialog;

  private Dialog mReplaceNameDialog;

  private Dialog mDeleteHomeDialog;

  private ImageView mHomeManagerImage;

  private HomeModeManager mHomeModeManager;

  private ImageView mImageHomeModeManager;

  /**
   * Used as the Message.what for delayed page refreshes; it is public and not final, so a change
   * made elsewhere changes which messages handleMessage treats as refreshes.
   */
  public static int performRefresh = 7;

  private HomeManagerDialogFragment mHomeManagerDialogFragment;

  private ShareCamerDialogFragment mShareCameraDialogFragment;

  private ProgressDialogFragment mProgressDialogFragment;

  private HomeModeManagerDialogFragment mHomeModeManagerDialogFragment;

  private TextView mTextTitleNormal;

  private TextView mTextTitleJump;

  private TextView mTextTitleNoJump;

  private LinearLayout mLinearLayoutInfoContainer;

  private ImageView mNoRoomImageView;

  private HomeFragmentPresenter homeFragmentPresenter;

  /**
   * The newest notice passed to onGetNotificationMessage; the jump title's click handler reads its
   * jump type, device and room ids. It stays null until a notification arrives.
   */
  private NoticeMessage mLastMessage;

  private AddDeviceNotice mAddCameraNotice;

  private HttpUtils  httpUtils;

  private String TAG = "HomeFragment";

  //用于刷新ViewPager对应的Fragment，以及重试上传默认密码
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      // arg1 carries the page position from onPageSelected; the adapter may not have built that
      // page's fragment yet, so a null fragment is skipped.
      if (msg.what == performRefresh) {
        if (mAdapter != null) {
          HomePageViewPagerFragment fragment = mAdapter.getFragmentByPosition(msg.arg1);
          if (fragment != null) {
            fragment.performRefresh();
          }
        }
      }
      // obj holds the device uuid; resetDevPassword returns at once if an earlier attempt already
      // succeeded, which ends the retry chain.
      if (msg.what == RETRY_UP_LOAD_DAFAULT_PASSWORD) {
        resetDevPassword((String) msg.obj);
      }
      super.handleMessage(msg);
    }
  };

  //上传密码成功标志位
  private boolean mIsUploadSuccess = false;


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Each fragment instance gets its own HttpUtils; the singletons reset below are shared across
    // the app.
    httpUtils = new HttpUtils();
    // Resets the room and device managers before the getters below read them, so the room list and
    // listener registrations come from the reset managers.
    RoomManager.resetRoomManager();
    GlobalRoomDeviceManager.resetGlobalDeviceManager();
    this.homeFragmentPresenter = new HomeFragmentPresenter(this);
    mRoomManager = RoomManager.getRoomManager();
    mRoomManager.addRoomChangeListener(this);
    rooms = RoomManager.getRoomManager().getRooms();
    // Return values are discarded; these calls only make sure the singletons exist before the
    // device listener is set on the next line.
    HomeModeManager.getInsatance();
    GlobalRoomDeviceManager.getInstance();

    GlobalRoomDeviceManager.getInstance().setGlobalDeviceChangeListener(this);
    // Needed for the ResetPassword subscriber below; it is paired with unregister in onDestroy.
    EventBus.getDefault().register(this);
    EnvironmentInfoViewUtils.getInstance()
        .setRefreshEquipmentInfoListener(new EnvironmentInfoViewUtils.OnRefreshEquipmentInfoListener() {
          @Override public void onRefresh(final EnvironmentData mEnvironmentData) {
            // Environment data is drawn into the first child of the info container; if the
            // container has no children, the data is dropped and nothing is shown.
            int child = mLinearLayoutInfoContainer.getChildCount();
            if (child > 0) {
              final View view = mLinearLayoutInfoContainer.getChildAt(0);
              runInUi(null, new Runnable() {
                @Override public void run() {
                  EnvironmentInfoViewUtils.getInstance().setEnvironmentData(mEnvironmentData);
                  EnvironmentInfoViewUtils.getInstance().updateInfoDisplay(view);
                  // Switches from the plain title to the readings only while the plain title is
                  // showing; if a notification occupies the title bar, the data is stored but the
                  // container stays hidden until the notice is dismissed.
                  if (mTextTitleNormal.getVisibility() == View.VISIBLE) {//标题栏显示环境数据
                    mTextTitleNormal.setVisibility(View.INVISIBLE);
                    mLinearLayoutInfoContainer.setVisibility(View.VISIBLE);
                  }
                }
              });
            }
          }
        });
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mInflater = inflater;
    super.onCreateView(inflater, container, savedInstanceState);
    View view = inflater.inflate(R.layout.home_fragment, container, false);
    // initView must run before initNoticeClickData because the notice handling writes to the title
    // views that initView looks up.
    initView(view);
    initNoticeClickData();
    return view;
  }

  private void initNoticeClickData() {
    // The flag marks a start from a tapped notification; it is cleared first so the stored notices
    // are shown only once, even if the view is created again.
    if (NoticeMessageManager.getNoticeMessageManager().isClickNoticeStart()) {
      NoticeMessageManager.getNoticeMessageManager().setIsClickNoticeStart(false);
      List<NoticeMessage> listNotice = NoticeMessageManager.getNoticeMessageManager().listNotice;
      if (listNotice != null && listNotice.size() > 0) {
        onGetNotificationMessage(listNotice);
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onStop() {
    super.onStop();
    // Cleanup runs only when the activity is finishing. The environment listener is cleared so the
    // singleton stops calling into this fragment.
    if (getActivity().isFinishing()) {
      dismissFloatDialog();
      dismissProgressDialog();
      dismissShareHomeialog();
      dismissHomeManagerDialog();
      EnvironmentInfoViewUtils.getInstance().setRefreshEquipmentInfoListener(null);
    }
  }

  @Override
  public void onDestroyView() {
    // Paired with addRoomChangeListener in onCreate; without it RoomManager would keep calling
    // into a fragment whose views are gone.
    mRoomManager.removeRoomChangeListener(this);
    if (mHomeModeManager != null) {
      mHomeModeManager.clear();
    }
    // Nulling the cache makes getHomeModeManager fetch the singleton again if the view is
    // recreated.
    mHomeModeManager = null;
    // Drops the mode-change listener set in initView, which captures this fragment's pager.
    HomeModeSwitch.getInstaance().setHomeModeChangeListener(null);
    super.onDestroyView();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Clears app-wide state built up for this page: cached modes, the device listener and the
    // online table. The pending password retries are then removed so none fires after destroy.
    HomeModeManager.getInsatance().clear();
    GlobalRoomDeviceManager.getInstance().setGlobalDeviceChangeListener(null);
    GlobalEquipmentOnLineManager.getEquipmentOnLineManager().getGlobalOnlineTable().clear();
    EventBus.getDefault().unregister(this);
    handler.removeMessages(RETRY_UP_LOAD_DAFAULT_PASSWORD);
  }

  private void initView(View view) {
    mLinearLayoutInfoContainer = (LinearLayout) view.findViewById(R.id.environment_info_container);
    mNoRoomImageView = (ImageView) view.findViewById(R.id.no_room_bg);
    mTextTitleNormal = (TextView) view.findViewById(R.id.tv_home_fragment_title);
    mTextTitleNormal.setOnClickListener(this);
    mTextTitleJump = (TextView) view.findViewById(R.id.tv_home_fragment_jump);
    mTextTitleJump.setOnClickListener(this);
    mTextTitleNoJump = (TextView) view.findViewById(R.id.tv_home_fragment_nojump);
    mTextTitleNoJump.setOnClickListener(this);
    mImageHomeModeManager = (ImageView) view.findViewById(R.id.home_page_home_mode_manager);
    mImageHomeModeManager.setOnClickListener(this);
    ImageView image = (ImageView) view.findViewById(R.id.home_page_add_device);
    image.setOnClickListener(this);
    mViewPager = (ViewPager) view.findViewById(R.id.home_page_viewpager);
    mIndicator = (TabPageIndicator) view.findViewById(R.id.home_page_indicator);
    // The adapter starts with no rooms; onAfterInitial fills it with resetRooms once InitialApp
    // finishes.
    mAdapter = new HomePageViewPagerAdapter(getChildFragmentManager(), null);
    mViewPager.setAdapter(mAdapter);
    mIndicator.setViewPager(mViewPager);
    mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      public void onPageScrolled(int i, float v, int i1) {
      }

      public void onPageSelected(int i) {
        // The page refresh is delayed by 500 ms through the handler; arg1 carries the selected
        // position.
        Message message = Message.obtain();
        message.what = performRefresh;
        message.arg1 = i;
        handler.sendMessageDelayed(message, 500);
        // The mode icon comes from the local cache when it holds a name for this gateway;
        // otherwise it is fetched from the server. A room without a gateway gets the no-gate icon.
        Equipment equipment = getCurrentRoomGate(i);
        if (equipment != null) {
          String gateId = equipment.getUids();
          String homeModeName = getHomeModeNameFromManager(gateId);
          if (homeModeName == null) {
            getHomeModeNameFromNet(gateId);
          } else {
            int level = getHomeModeManager().getHomeModeIntByName(homeModeName);
            setCurrentHomeModeImage(level);
          }
        } else {
          setCurrentHomeModeImage(HomeModeManager.home_mode_nogate);
        }
      }

      public void onPageScrollStateChanged(int i) {
      }
    });

    mHomeManagerImage = (ImageView) view.findViewById(R.id.home_page_homemanager);
    mHomeManagerImage.setOnClickListener(this);

    // InitialApp may call back off the UI thread, hence runInUi for the adapter and view updates.
    InitialApp.getInstance().setListener(new InitialApp.OnAfterInitialListener() {
      public void onAfterInitial() {
        runInUi(null,new Runnable() {
          @Override
          public void run() {
            mAdapter.resetRooms(RoomManager.getRoomManager().getRooms());
            // ViewPager does not call onPageSelected for the page it starts on, so the mode for
            // position 0 is fetched here.
            getHomeModeNameFromNet(0);
            mAdapter.notifyDataSetChanged();
            mIndicator.notifyDataSetChanged();
            // Ends the progress dialog that initView shows just before calling initApp.
            dismissProgressDialog();
            updateViewPagerBackGround();
          }
        });
      }
    });

    // Returns true for attempt counts up to 4 and false from 5 on; InitialApp decides what the
    // flag does.
    InitialApp.getInstance().setmInitialError(new InitialApp.OnInitialError() {
      public boolean onError(String errcode, int initTime) {
        if (initTime <= 4) {
          return true;
        } else {
          return false;
        }
      }
    });
    // Updates the icon only when the switched gateway, matched by dids, belongs to the room now on
    // screen; a change on another room's gateway is ignored.
    HomeModeSwitch.getInstaance().setHomeModeChangeListener(new HomeModeSwitch.OnChnageHomeModeListener() {
      @Override
      public void onSucess(Equipment equipment, final String homeModeName) {
        Equipment equipment1 = getCurrentRoomGate(mViewPager.getCurrentItem());
        if (equipment1 != null) {
          if (equipment1.getDids().equals(equipment.getDids())) {
            runInUi(null, new Runnable() {
              @Override
              public void run() {
                setCurrentHomeModeImage(getHomeModeManager().getHomeModeIntByName(homeModeName));
              }
            });
          }
        }
      }
    });

    // The progress dialog stays up until onAfterInitial dismisses it.
    showProgressDialog();
    InitialApp.getInstance().initApp();
    UpdateAppDialogFragment updateAppDialogFragment=new UpdateAppDialogFragment();
    updateAppDialogFragment.showDilog(getFragmentManager(),getActivity());

  }


  public void onClick(View view) {
    // Besides this fragment's own views, several ids belong to the dialog fragments, which receive
    // this fragment as their click listener.
    switch (view.getId()) {
      case R.id.camera_manager_home_mode_manager://模式管理
        onEquipmentModeManager();
        break;
      case R.id.camera_manager_net_set://网络设置
        onNetSet();
        break;
      // Each mode button closes the mode dialog and passes the localized mode name from resources
      // to startHomeMode, which resolves the name to a mode id on the server.
      case R.id.float_view_remove_home:
        dismissFloatDialog();
        String removeModeName = getResources().getString(R.string.home_mode_remove);
        startHomeMode(removeModeName);
        break;
      case R.id.float_view_gohome:
        dismissFloatDialog();
        String modeName = getResources().getString(R.string.home_mode_gohome);
        startHomeMode(modeName);
        break;
      case R.id.float_view_athome:
        dismissFloatDialog();
        String sleepModeName = getResources().getString(R.string.home_mode_sleep);
        startHomeMode(sleepModeName);
        break;
      case R.id.float_view_warn:
        dismissFloatDialog();
        Intent intent2 = new Intent(getActivity(), ActivityEquipmentWarn.class);
        startActivity(intent2);
        break;
      case R.id.home_manager_add_home://添加房间
        dismissHomeManagerDialog();
        dismissShareHomeialog();
        showNewHomeDiaolog();
        break;
      // The mode dialog opens only if rooms exist and the current room has a gateway; otherwise
      // the click does nothing.
      case R.id.home_page_home_mode_manager:
        if (mAdapter != null && mAdapter.getCount() > 0) {
          Equipment equipment = getCurrentRoomGate(mViewPager.getCurrentItem());
          if (equipment != null) {
            showFloatDialog();
          }
        }
        break;
      // Dismissing a non-jump notice shows the environment readings if any have arrived, otherwise
      // the plain title.
      case R.id.tv_home_fragment_nojump:
        mTextTitleNoJump.setVisibility(View.INVISIBLE);
        if (EnvironmentInfoViewUtils.getInstance().getEnvironmentData() == null) {
          mTextTitleNormal.setVisibility(View.VISIBLE);
        } else {
          mLinearLayoutInfoContainer.setVisibility(View.VISIBLE);
        }
        mTextTitleNormal.setText(HomeFragment.this.getString(R.string.homefragment_title2));
        break;
      case R.id.tv_home_fragment_jump:
        Intent jumpIntent = null;
        // mLastMessage is set whenever this view is shown, since only onGetNotificationMessage
        // makes it visible.
        String jump = mLastMessage.getJump();
        // The jump type selects the target screen. Any other type returns early and leaves the
        // notice showing.
        if (NoticeMessage.jump.equals(jump)) {
          jumpIntent = new Intent(getActivity(), LinkedWarningJumpActivity.class);
        } else if (NoticeMessage.move_jump.equals(jump)) {
          jumpIntent = new Intent(getActivity(), PlayCurrentViewActivity.class);
        } else {
          return;
        }
        mTextTitleJump.setVisibility(View.INVISIBLE);
        if (EnvironmentInfoViewUtils.getInstance().getEnvironmentData() == null) {
          mTextTitleNormal.setVisibility(View.VISIBLE);
        } else {
          mLinearLayoutInfoContainer.setVisibility(View.VISIBLE);
        }
        Bundle bundle = new Bundle();
        // The player gets the device id in upper case under UIDTRANSLATE, while the raw id is also
        // passed under deviceId.
        String UpperCaseUid = mLastMessage.getDevid().toUpperCase();
        String deviceTyp = mLastMessage.getType();
        bundle.putString("roomId", mLastMessage.getGroupid());
        bundle.putString(PlayCurrentViewActivity.UIDTRANSLATE, UpperCaseUid);
        bundle.putString(PlayCurrentViewActivity.ISJUMP, "1");
        bundle.putString(PlayCurrentViewActivity.MOVENAME, mLastMessage.getUpName());
        bundle.putString(PlayCurrentViewActivity.DIDTYPE, deviceTyp);
        bundle.putString(PlayCurrentViewActivity.MOVETIME, mLastMessage.getTime());
        bundle.putString("deviceId", mLastMessage.getDevid());
        jumpIntent.putExtras(bundle);
        startActivity(jumpIntent);
        mTextTitleNormal.setText(getString(R.string.homefragment_title2));
        break;
      case R.id.home_page_add_device:
        mAddCameraNotice = new AddDeviceNotice(getActivity());
        // The notice object is kept in a field so onActivityResult and onRequestPermissionsResult
        // can forward results to it; the current page tells it which room the new device joins.
        mAddCameraNotice.startCapture();
        if (mViewPager != null) {
          mAddCameraNotice.setRoomPosition(mViewPager.getCurrentItem());
        }
        break;
      case R.id.home_page_homemanager:
        // The shared room gets the share dialog with a share suffix in its title, other rooms get
        // the manager dialog, and with no valid room the share dialog opens with the plain title.
        if (isViewPagerCurrentPostionInvalidate() >= 0) {
          int pos = mViewPager.getCurrentItem();
          Room room = rooms.get(pos);
          if (room.getGids().equals(Room.share_room_id)) {
            String title = getString(R.string.roommanager) + "-分享";
            showShareHomeDialog(title);
          } else {
            showHomeManagerDialog();
          }
        } else {
          String title = getString(R.string.roommanager);
          showShareHomeDialog(title);
        }
        break;
      case R.id.home_manager_delete_home:
        dismissHomeManagerDialog();
        // Rename and delete go ahead only when a real room is selected; see
        // isViewPagerCurrentPostionInvalidate.
        if (isViewPagerCurrentPostionInvalidate() >= 0) {
          showDeleteHomeDialog();
        }
        break;
      case R.id.home_manager_rename_home:
        dismissHomeManagerDialog();
        if (isViewPagerCurrentPostionInvalidate() >= 0) {
          showReplaceHomeDiaolog();
        }
        break;
      case R.id.home_manager_equipment_manager:
        dismissHomeManagerDialog();
        if (isViewPagerCurrentPostionInvalidate() >= 0) {
          Equipment equipment = getCurrentRoomGate(mViewPager.getCurrentItem());
          Bundle bun = new Bundle();
          // Defaults to offline when the global online table has no entry for the gateway's dids.
          int onLine = EquipmentManagerActivity.equipment_offline;
          Integer onLineMap = GlobalEquipmentOnLineManager.getEquipmentOnLineManager().get(equipment.getDids());
          if (onLineMap != null) {
            onLine = onLineMap;
          }
          bun.putInt("onLine", onLine);
          bun.putParcelable("equipment", equipment);
          Intent intent = new Intent(getActivity(), EquipmentManagerActivity.class);
          intent.putExtras(bun);
          startActivity(intent);
        }
        break;
    }
  }

  /**
   * 隐藏或者显示无房间的背景
   */
  private void updateViewPagerBackGround() {
    // Reads the manager's list rather than the cached rooms field; an empty list shows the no-room
    // background.
    List<Room> tmpRoom = RoomManager.getRoomManager().getRooms();
    int size = tmpRoom.size();
    if (size == 0) {
      mNoRoomImageView.setVisibility(View.VISIBLE);
    } else {
      mNoRoomImageView.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Returns the current pager position, or -1 when there is no pager, the item is negative, or the
   * list is empty at position 0. Example: with no rooms and item 0 it returns -1; with three rooms
   * and item 2 it returns 2.
   */
  private int isViewPagerCurrentPostionInvalidate() {
    int pos = -1;
    if (mViewPager == null) {
      pos = -1;
    } else if (mViewPager.getCurrentItem() < 0) {
      pos = -1;
    } else {
      pos = mViewPager.getCurrentItem();
      if (pos == 0 && rooms.size() == 0) {
        pos = -1;
      }
    }
    return pos;
  }

  //获取当前房间对应的网关
  private Equipment getCurrentRoomGate(int position) {
    // Returns null for a negative or out-of-range position, for the shared room, and for a room
    // where EquipmentHelper finds no gateway by room id.
    Equipment equipment = null;
    if (position >= 0 && mViewPager != null && rooms != null) {
      if (rooms.size() > position) {
        Room room = rooms.get(position);
        if (room.getGids().equals(Room.share_room_id)) {//分享房间
          equipment = null;
        } else {
          String roomId = room.getGids();
          equipment = EquipmentHelper.hasGateEquipment(roomId);
        }
      }
    }
    return equipment;
  }

  /**
   * 根据网关的id获取本地的模式
   *
   * @param gateId 网关的id
   * @return 本地的模式  如果没有返回null
   */
  private String getHomeModeNameFromManager(String gateId) {
    // Reads the mode cached in HomeModeManager for this gateway; null means nothing is cached,
    // which sends the caller to the network.
    String homeName = getHomeModeManager().getHomeModeByGate(gateId);
    return homeName;
  }

  /**
   * The level is computed on the callback's thread and only the icon update is posted to the UI
   * thread.
   */
  private void getHomeModeNameFromNet(String gateId) {
    String url = Constants.getCurrentHomeMode(App.getInstance().getUserId_2(), gateId);
    getHomeModeManager().getCurrentHomeModeFromNet(url, gateId, new HomeModeManager.OnGetCurrentHomeModeListener() {
      public void onGetCurrentHomeMode(String result) {
        final int level = getHomeModeManager().getHomeModeIntByName(result);
        runInUi(null, new Runnable() {
          @Override
          public void run() {
            setCurrentHomeModeImage(level);
          }
        });
      }
    });
  }

  /**
   * Variant used after initialization: it resolves the gateway from a page position and shows the
   * no-gate icon when there is none, without any request.
   */
  private void getHomeModeNameFromNet(int postion) {
    Equipment equipment = getCurrentRoomGate(postion);
    if (equipment == null) {
      runInUi(null, new Runnable() {
        @Override
        public void run() {
          setCurrentHomeModeImage(HomeModeManager.home_mode_nogate);
        }
      });
    } else {
      String gateId = equipment.getUids();
      String url = Constants.getCurrentHomeMode(App.getInstance().getUserId_2(), gateId);
      getHomeModeManager().getCurrentHomeModeFromNet(url, gateId, new HomeModeManager.OnGetCurrentHomeModeListener() {
            public void onGetCurrentHomeMode(final String result) {
              runInUi(null, new Runnable() {
                @Override
                public void run() {
                  int level = getHomeModeManager().getHomeModeIntByName(result);
                  setCurrentHomeModeImage(level);
                }
              });
            }
          }
      );
    }
  }

  /**
   * The no-mode level reuses the go-home drawable. A level matching none of the constants leaves
   * the current icon unchanged.
   */
  private void setCurrentHomeModeImage(int level) {
    if (level == HomeModeManager.home_mode_gohome) {
      mImageHomeModeManager.setImageResource(R.drawable.gohomemode);
    } else if (level == HomeModeManager.home_mode_nogate) {//没有网关
      mImageHomeModeManager.setImageResource(R.drawable.camera);
    } else if (level == HomeModeManager.home_mode_sleep) {
      mImageHomeModeManager.setImageResource(R.drawable.sleepmode);
    } else if (level == HomeModeManager.home_mode_remove) {
      mImageHomeModeManager.setImageResource(R.drawable.removehomemode);
    } else if (level == HomeModeManager.home_mode_nomode) {
      mImageHomeModeManager.setImageResource(R.drawable.gohomemode);
    }
  }

  private void showHomeManagerDialog() {
    // Created once and reused; its title becomes the manager label plus "-" plus the current
    // room's name when a valid room is selected.
    if (mHomeManagerDialogFragment == null) {
      mHomeManagerDialogFragment = new HomeManagerDialogFragment();
    }
    int position = mViewPager.getCurrentItem();
    Equipment equipment = getCurrentRoomGate(position);
    String title = getResources().getString(R.string.roommanager);
    if (isViewPagerCurrentPostionInvalidate() >= 0) {
      title = title + "-" + rooms.get(mViewPager.getCurrentItem()).getName();
    }
    // Passes the current gateway, which may be null, and this fragment as click listener so its
    // buttons land in onClick.
    mHomeManagerDialogFragment.showDialog(getChildFragmentManager(), "homeManagerDialogFragment", equipment, this, title);
  }

  private void dismissHomeManagerDialog() {
    if (mHomeManagerDialogFragment != null) {
      mHomeManagerDialogFragment.dismissAllowingStateLoss();
    }
  }

  private void dismissShareHomeialog() {
    if (mShareCameraDialogFragment != null) {
      mShareCameraDialogFragment.dismissAllowingStateLoss();
    }
  }

  private void showShareHomeDialog(String title) {
    // Both branches call showDialog the same way; the instance is created only on the first call
    // and reused after.
    if (mShareCameraDialogFragment == null) {
      mShareCameraDialogFragment = new ShareCamerDialogFragment();
      mShareCameraDialogFragment.showDialog(getChildFragmentManager(), "mShareCameraDialogFragment", null, this, title);
    } else {
      mShareCameraDialogFragment.showDialog(getChildFragmentManager(), "mShareCameraDialogFragment", null, this, title);
    }
  }

  private void createNewHomeDialog() {
    HDAlertDialogBuilder builder = new HDAlertDialogBuilder(getActivity());
    builder.setTitle(this.getString(R.string.create_new_room));

    builder.setMessage(this.getString(R.string.room_name));

    final EditText editText = new EditText(getActivity());

    // MTextChangeListener watches the edit text as the name is typed; checkName still checks the
    // final text.
    editText.addTextChangedListener(new MTextChangeListener(editText));

    builder.setView(editText);
    builder.setPositiveButton(this.getString(R.string.button_positive), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        // The name is checked when confirmed; on success the text is cleared so a reopened dialog
        // starts empty, and code 0 routes to addRoom.
        String name = editText.getText().toString();
        if (checkName(name)) {
          mNewHomeDialog.dismiss();
          editText.setText("");
          roomOperate(name, 0);
        }
      }
    });
    builder.setNegativeButton(this.getString(R.string.button_negative), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        mNewHomeDialog.dismiss();
        editText.setText("");
      }
    });
    mNewHomeDialog = builder.show();
  }

  private void showNewHomeDiaolog() {
    // The dialog is built on first use and reshown afterwards, so the same EditText is used each
    // time.
    if (mNewHomeDialog == null) {
      createNewHomeDialog();
    } else if (!mNewHomeDialog.isShowing()) {
      mNewHomeDialog.show();
    }
  }

  private void createReplaceHomeDialog() {
    HDAlertDialogBuilder builder = new HDAlertDialogBuilder(getActivity());
    builder.setTitle(this.getString(R.string.rename_roomt_name));
    builder.setMessage(this.getString(R.string.room_name));
    final EditText editText = new EditText(getActivity());
    editText.addTextChangedListener(new MTextChangeListener(editText));
    builder.setView(editText);
    builder.setPositiveButton(R.string.button_positive, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        String name = editText.getText().toString();
        if (checkName(name)) {
          // Code 1 routes to renameRoom, which targets the room selected when confirmed; the
          // OnDismissListener clears the text.
          roomOperate(name, 1);
        }
      }
    });
    builder.setNegativeButton(R.string.button_negative, null);
    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
      public void onDismiss(DialogInterface dialog) {
        editText.setText("");
      }
    });
    mReplaceNameDialog = builder.show();
  }

  /**
   * A name passes only when it is non-empty and no longer than the integer resource
   * room_name_max_length, counted in UTF-16 units. If that resource were 8, a 9-character name
   * would be rejected with a toast.
   */
  private boolean checkName(String name) {
    if (name == null || name.equals("")) {
      String noti = getString(R.string.room_name_not_null);
      Toast.makeText(getActivity(), noti, Toast.LENGTH_SHORT).show();
      return false;
    }
    int maxLen = getResources().getInteger(R.integer.room_name_max_length);
    String noti = getString(R.string.room_name_length);
    if (name.length() > maxLen) {
      Toast.makeText(getActivity(), noti, Toast.LENGTH_SHORT).show();
      return false;
    }
    return true;
  }

  private void showReplaceHomeDiaolog() {
    if (mReplaceNameDialog == null) {
      createReplaceHomeDialog();
    } else if (!mReplaceNameDialog.isShowing()) {
      mReplaceNameDialog.show();
    }
  }

  private void createDeleteHomeDialog() {
    HDAlertDialogBuilder builder = new HDAlertDialogBuilder(getActivity());
    builder.setTitle(this.getString(R.string.delete_room__title));
    builder.setMessage(this.getString(R.string.delete_room__message));
    // Confirming deletes the room that is current when the button is pressed, through deleteRoom.
    builder.setPositiveButton(R.string.button_positive, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        deleteRoom();
      }
    });
    builder.setNegativeButton(R.string.button_negative, null);
    mDeleteHomeDialog = builder.create();
    mDeleteHomeDialog.show();
  }

  private void showDeleteHomeDialog() {
    if (mDeleteHomeDialog == null) {
      createDeleteHomeDialog();
    } else if (!mDeleteHomeDialog.isShowing()) {
      mDeleteHomeDialog.show();
    }
  }

  @Override
  public void showProgressDialog() {
    // The first call shows the new fragment with show(); later calls reuse it through
    // ProgressDialogFragment.showDialog.
    if (mProgressDialogFragment == null) {
      mProgressDialogFragment = new ProgressDialogFragment();
      mProgressDialogFragment.show(getChildFragmentManager(), "mProgressDialogFragment");
    } else {
      mProgressDialogFragment.showDialog(getChildFragmentManager(), "mProgressDialogFragment");
    }
  }

  @Override
  public void dismissProgressDialog() {
    if (mProgressDialogFragment != null) {
      // Dismissing with state loss allowed means a dismiss that arrives after the state is saved,
      // as from a network callback, does not throw.
      mProgressDialogFragment.dismissAllowingStateLoss();
    }
  }

  @Override
  public void notifiDatabaseChanaged() {
    // Presenter callback after room data changes; both indicator and adapter must be told so tabs
    // and pages stay in step.
    mIndicator.notifyDataSetChanged();
    mAdapter.notifyDataSetChanged();
  }

  @Override
  public void runInUi(final String info, final Runnable runnable) {
    // getActivity() is null once the fragment is detached; the resulting exception is caught and
    // logged, so the toast and runnable are skipped.
    try {
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (info != null) {
            Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
          }
          if (runnable != null) {
            runnable.run();
          }
        }
      });
    } catch (Exception e) {
      Log.i("123", "homefragment异常" + e.getMessage());
    }
  }

  @Override
  public void showToast(String msg) {
    if (!TextUtils.isEmpty(msg)) {
      Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void onRoomDeleteError(final String roomId) {
    // When the presenter reports that a room could not be deleted, confirming the error dialog
    // repeats the delete with the force flag set to true.
    DeleteErrorFragment.showDeleteErrorFragment(getChildFragmentManager(), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        DeleteErrorFragment.dismissDeleteErrorFragment(getChildFragmentManager(), "deleteError");
        homeFragmentPresenter.deleteRoom(roomId, true);
      }
    }, "deleteError");
  }

  private void roomOperate(String name, int diaologOperate) {
    // 0 comes from the new-room dialog and 1 from the rename dialog; other values do nothing.
    if (diaologOperate == 0) {
      addRoom(name);
    } else if (diaologOperate == 1) {
      renameRoom(name);
    }
  }

  private void showFloatDialog() {
    // The mode dialog is created once and shown with an empty tag, no equipment and a fixed title;
    // its buttons call back into onClick.
    if (mHomeModeManagerDialogFragment == null) {
      mHomeModeManagerDialogFragment = new HomeModeManagerDialogFragment();
      mHomeModeManagerDialogFragment.showDialog(getChildFragmentManager(), "", null, this, "模式管理");
    } else {
      mHomeModeManagerDialogFragment.showDialog(getChildFragmentManager(), "", null, this, "模式管理");
    }
  }

  private void dismissFloatDialog() {
    if (mHomeModeManagerDialogFragment != null) {
      mHomeModeManagerDialogFragment.dismissAllowingStateLoss();
    }
  }

  private HomeModeManager getHomeModeManager() {
    // Lazy cache of the singleton; onDestroyView nulls it, so a later view fetches it again.
    if (mHomeModeManager == null) {
      mHomeModeManager = HomeModeManager.getInsatance();
    }
    return mHomeModeManager;
  }


  /**
   * 切换当前房间网关的模式：先向服务器获取模式的id，再上传模式
   *
   * @param modeName 要切换到的模式名称
   */
  private void startHomeMode(String modeName) {
    // Two steps: MGetModeIdListener asks the server for the mode id of this gateway's device type,
    // then uploads the mode. A room without a gateway only gets a toast.
    if (mViewPager != null) {
      int pos = mViewPager.getCurrentItem();
      if (pos < 0) {
        return;
      }
      Equipment equipment = getCurrentRoomGate(pos);
      if (equipment != null) {
        String id = equipment.getUids();
        String deviceType = equipment.getDtypes();
        // The listener shows the progress dialog before the id request and dismisses it on every
        // outcome.
        getHomeModeManager().getHomeModeId(deviceType, id, modeName, new MGetModeIdListener(equipment, modeName));
      } else {
        runInUi("当前房间没有网关", null);
      }
    }
  }


  // 删除当前房间
  private void deleteRoom() {
    // An empty adapter gets a toast; otherwise the current room's gids go to the presenter with
    // force false, and a delete error leads to onRoomDeleteError.
    if (mAdapter.getCount() == 0) {
      Toast.makeText(getActivity(), "当前房间无效", Toast.LENGTH_SHORT).show();
    } else {
      String roomid = rooms.get(mViewPager.getCurrentItem()).getGids();
      homeFragmentPresenter.deleteRoom(roomid, false);
    }
  }

  // 添加房间
  private void addRoom(String homeName) {
    homeFragmentPresenter.addRoom(homeName);
  }

  // 重命名房间
  private void renameRoom(String newName) {
    if (mAdapter.getCount() == 0) {
      Toast.makeText(getActivity(), "当前房间无效", Toast.LENGTH_SHORT).show();
      return;
    } else {
      // Concatenating with an empty string yields the String form of the room's gids for the
      // presenter.
      String gNum = "" + rooms.get(mViewPager.getCurrentItem()).getGids();
      homeFragmentPresenter.renameRoom(gNum, newName);
    }
  }

  private void onNetSet() {
    // The network settings screen opens only for a room with a gateway, keyed by its dids and
    // device type.
    Equipment e =  getCurrentRoomGate(mViewPager.getCurrentItem());
    if (e != null) {
      Intent intent = new Intent(getActivity(), SettingCameraNetActivity.class);
      intent.putExtra("UUID", e.getDids());
      intent.putExtra("DeviceType", e.getDtypes());
      getActivity().startActivity(intent);
    }
  }
  private void deleteGateEquipment(){
    final Equipment equipment = getCurrentRoomGate(mViewPager.getCurrentItem());
    Url.removeCamera(App.getInstance().getUserId_2(),equipment.getGroupid(),equipment.getDids(),equipment.getDtypes(),"");
    // Deletion is confirmed first; confirming calls onDeleteGate without forcing.
    if (equipment != null) {
      HDAlertDialogBuilder builder = new HDAlertDialogBuilder(getContext());
      builder.setTitle(R.string.delete_device_hint).setMessage(R.string.delete_device_message).setNegativeButton(R.string.cancel,null)
          .setPositiveButton(R.string.button_positive,new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          onDeleteGate(equipment,false);
        }
      });
      builder.create().show();
    }
  }

  /**
   * The force flag starts false; if the server answers delete_with_remove_roommode,
   * onDeleteGateError asks the user and retries with true.
   */
  private void onDeleteGate(final Equipment equipment,boolean forge) {
    if(equipment!=null) {
      EquipmentManagerModule equipmentManagerModule=new EquipmentManagerModule();
      equipmentManagerModule.setmDeleteListener(new EquipmentManagerModule.DeleteListener() {
        @Override
        public void onDeleteSucess() {
        }

        @Override
        public void onDeleteError(String errcode) {
          // Other error codes are ignored here; only the room-mode case gets a follow-up prompt.
          if(JsonAnalyle.delete_with_remove_roommode.equals(errcode)){
            runInUi(null, new Runnable() {
              @Override
              public void run() {
                onDeleteGateError(equipment);
              }
            });
          }

        }

        @Override
        public void onDeleteFail(Exception e, String mes) {
          Toast.makeText(getContext(),R.string.net_error,Toast.LENGTH_SHORT).show();
        }
      });
      equipmentManagerModule.deleteEquipment(equipment,forge);
    }
  }
  /**
   * Confirming this prompt repeats the delete of the same equipment with force true.
   */
  private void onDeleteGateError(final Equipment equipment){
    HDAlertDialogBuilder builder=new HDAlertDialogBuilder(getActivity());
    builder.setTitle("温馨提示");
    builder.setMessage("还没有切话到回家模式,是否确认删除设备");
    builder.setPositiveButton(getString(R.string.button_positive), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        onDeleteGate(equipment, true);
      }
    });
    builder.setNegativeButton(getString(R.string.button_negative),null);
    builder.create().show();
  }

  private void onEquipmentModeManager() {// 模式管理
    Intent mIntent = new Intent(getActivity(), ActivityHomeMode.class);
    Bundle mBundle = new Bundle();
    // The mode screen opens only when the current room has a gateway, passed in the bundle as
    // equipment.
    Equipment eq =getCurrentRoomGate(mViewPager.getCurrentItem());
    if(eq!=null) {
      mBundle.putParcelable("equipment", eq);
      mIntent.putExtras(mBundle);
      Log.i("123", "房间的名字" + eq.getGroupname()+eq.getDids()+eq.getDalias());
      getActivity().startActivity(mIntent);
    }
  }

  @Override
  public void onRoomDelete(Room room) {
    // Callbacks from RoomManager may come off the UI thread; after a delete the background is
    // rechecked because the list may now be empty.
    runInUi(null, new Runnable() {
      @Override
      public void run() {
        mAdapter.notifyDataSetChanged();
        mIndicator.notifyDataSetChanged();
        updateViewPagerBackGround();
      }
    });
  }

  @Override
  public void onRoomRename(Room room) {
    // A rename changes only labels, so the no-room background is not rechecked.
    runInUi(null, new Runnable() {
      @Override
      public void run() {
        mAdapter.notifyDataSetChanged();
        mIndicator.notifyDataSetChanged();
      }
    });
  }

  @Override
  public void onAddRoom(Room room) {
    // Adding a room can end the empty state, so the no-room background is updated as well.
    runInUi(null, new Runnable() {
      @Override
      public void run() {
        mAdapter.notifyDataSetChanged();
        mIndicator.notifyDataSetChanged();
        updateViewPagerBackGround();
      }
    });
  }

  @Override
  public void onDeviceDelete(final Equipment eq, RoomDeviceManager rdm) {
    runInUi(null, new Runnable() {
      @Override
      public void run() {
        // Only a gateway removed from the room on screen resets its cached mode to an empty name
        // and shows the no-gate icon; this indexes rooms by the current item.
        if (EquipmentHelper.isGateEquipment(eq)) {
          int pos = mViewPager.getCurrentItem();
          Room room = rooms.get(pos);
          if (room.getGids().equals(eq.getGroupid())) {
            getHomeModeManager().setCurrentHomeModeName(eq.getDids(), "");
            setCurrentHomeModeImage(HomeModeManager.home_mode_nogate);
          }
        }
      }
    });

  }

  @Override
  public void onDeviceRename(Equipment eq, RoomDeviceManager rdm) {

  }

  @Override
  public void onDeviceAdd(final Equipment eq, final RoomDeviceManager rdm) {
    runInUi(null, new Runnable() {
      @Override
      public void run() {
        // Null equipment or manager ends the update before any lookup.
        if (eq == null || rdm == null) {
          return;
        }
        int pos = mViewPager.getCurrentItem();
        Room room = rooms.get(pos);
        // A gateway added to the room on screen gets an empty cached mode and the go-home icon.
        if (room.getGids().equals(eq.getGroupid())) {
          if (EquipmentHelper.isGateEquipment(eq)) {
            getHomeModeManager().setCurrentHomeModeName(eq.getDids(), "");
            setCurrentHomeModeImage(HomeModeManager.home_mode_gohome);
          } else if (EquipmentHelper.isNormalCamera(eq)) {
          }
        }
        // Environment devices trigger a data fetch whichever room they join; the result reaches
        // the title bar through the listener set in onCreate.
        if (DeviceType.isEnvironmentEnvironmentControl(eq.getDtypes()) || DeviceType.isEnvironmentGate(eq.getDtypes())) {
          getEnvironemntInfo(eq);
        }
      }
    });
  }

  /**
   * Mode-change listener that, for the gateway of the room on screen, overwrites a non-empty
   * cached mode with the go-home mode name and updates the icon on the UI thread.
   */
  private class MyOnChnageHomeModeListener implements HomeModeSwitch.OnChnageHomeModeListener {

    @Override
    public void onSucess(Equipment equipment, String homeModeName) {
      Equipment gateEquipment = getCurrentRoomGate(mViewPager.getCurrentItem());
      if (gateEquipment != null && equipment.getDids().equals(gateEquipment.getDids())) {
        String modeName = HomeModeManager.getInsatance().getHomeModeByGate(equipment.getUids());
        if (!TextUtils.isEmpty(modeName)) {
          HomeModeManager.getInsatance().setCurrentHomeModeName(equipment.getUids(), "回家模式");
          final int level = HomeModeManager.getInsatance().getHomeModeIntByName("回家模式");
          runInUi(null, new Runnable() {
            @Override
            public void run() {
              setCurrentHomeModeImage(level);
            }
          });
        }
      }
    }
  }

  /**
   * Second step of a mode switch: reads the errcode from the upload reply, toasts and updates the
   * icon on success, or toasts the mapped error text.
   */
  private class MSatrtHomdeModeListener implements HomeModeManager.OnUploadHomeModeListener {

    String modeName;

    public MSatrtHomdeModeListener(String modeName) {
      this.modeName = modeName;
    }

    public void onSucess(String result) {
      if (result != null) {
        final String errcode = JsonAnalyle.getErrcode(result, null);
        if (errcode != null) {
          if (errcode != null && errcode.equals(JsonAnalyle.sucess)) {
            runInUi("设置成功", new Runnable() {
              @Override
              public void run() {
                setCurrentHomeModeImage(getHomeModeManager().getHomeModeIntByName(modeName));
              }
            });
          } else if (errcode != null) {
            String msg = JsonAnalyle.getErrMsg(errcode);
            if (msg != null) {
              runInUi(msg, null);
            }
          }
        }
      }
      // The progress dialog from the first step is dismissed on every reply, including a null
      // result or missing errcode.
      dismissProgressDialog();
    }

    public void beforeUpLoadHomeMode() {
    }

    public void onFail(String mes, Exception e) {
      dismissProgressDialog();
      runInUi(getActivity().getString(R.string.net_error), null);
    }
  }

  /**
   * First step of a mode switch: on a success code with a non-null id it starts the upload with
   * MSatrtHomdeModeListener; otherwise it shows any mapped error and ends the progress dialog.
   */
  private class MGetModeIdListener implements HomeModeManager.OnGetHomeModeIdListener {

    private Equipment equipment;

    private String modeName;

    public MGetModeIdListener(Equipment equipment, String modeName) {
      this.equipment = equipment;
      this.modeName = modeName;
    }

    public void onSucess(ModeId modeId) {
      if (modeId != null) {
        if (JsonAnalyle.sucess.equals(modeId.getErrcode()) && modeId.getModelId() != null) {
          getHomeModeManager().startHomeMode(modeId.getModelId(), equipment.getDtypes(), equipment.getUids(),
              modeName, new MSatrtHomdeModeListener(modeName));
        } else {
          if (modeId != null && modeId.getErrcode() != null) {
            String mes = JsonAnalyle.getErrMsg(modeId.getErrcode());
            if (mes != null) {
              runInUi(mes, null);
            }
          }
          dismissProgressDialog();
        }
      } else {
        dismissProgressDialog();
      }

    }


    public void beforeGetHomeModeId() {
      // Opens the progress dialog that stays up through both requests until one of the listeners
      // dismisses it.
      showProgressDialog();
    }

    public void onFail(String mes, Exception e) {
      dismissProgressDialog();
      runInUi(getActivity().getString(R.string.net_error), null);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The add-device flow started from this fragment receives its results here; before any
    // add-device click the field is null and nothing is forwarded.
    if(mAddCameraNotice!=null){
      mAddCameraNotice.onActivityResult(requestCode,resultCode,data);
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    if(mAddCameraNotice!=null){
      mAddCameraNotice.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  /**
   * 消息通知，显示在标题栏
   *
   * @param listNotice
   *         通知栏目
   */

  public void onGetNotificationMessage(List<NoticeMessage> listNotice) {
    // Only the last element, the newest notice, is used. Jump and move-jump notices use the
    // clickable title; others use the non-jump title; a notice with a null jump is stored but
    // changes no view.
    if (listNotice != null && listNotice.size() != 0) {
      int size = listNotice.size();
      NoticeMessage message = listNotice.get(size - 1);
      mLastMessage = message;
      if (message.getJump() != null) {
        String jump = message.getJump();
        if (jump.equals(NoticeMessage.jump) || jump.equals(NoticeMessage.move_jump)) {
          mTextTitleNormal.setVisibility(View.INVISIBLE);
          mTextTitleNoJump.setVisibility(View.INVISIBLE);
          mLinearLayoutInfoContainer.setVisibility(View.GONE);
          if (mTextTitleJump != null) {
            mTextTitleJump.setVisibility(View.VISIBLE);
            if (message.getAlert() != null) {
              mTextTitleJump.setText(message.getAlert());
            }
          }
        } else {//无法跳转
          mTextTitleNormal.setVisibility(View.INVISIBLE);
          mTextTitleJump.setVisibility(View.INVISIBLE);
          mLinearLayoutInfoContainer.setVisibility(View.GONE);
          if (mTextTitleNoJump != null) {
            mTextTitleNoJump.setVisibility(View.VISIBLE);
            if (message.getAlert() != null) {
              mTextTitleNoJump.setText(message.getAlert());
            }
          }
        }
      }
    }
  }

  /**
   * Each new reset event clears the success flag so the upload runs again even if an earlier one
   * succeeded.
   */
  @Subscribe public void onEvent(EventManager.ResetPassword resetPassword) {
    mIsUploadSuccess = false;//新的重置，重新上传
    resetDevPassword(resetPassword.uuid);
  }

  /**
   * 修改设备的默认密码
   *
   * @param uuid 要修改密码的设备uuid
   */
  private void resetDevPassword(final String uuid) {
    // Once an upload has succeeded, queued retries end here without a request.
    if (mIsUploadSuccess) {//如果上传成功，直接返回
      return;
    }
    Equipment searchedEquiment = null;
    List<Equipment> devices = GlobalRoomDeviceManager.getInstance().getmAllCameraDeivices();
    // Scans every camera and compares dids with the lower-cased uuid; if several match, the last
    // one wins. A uuid not found means no upload and no retry.
    for (Equipment equipment : devices) {
      if (equipment.getDids().equals(uuid.toLowerCase())) {
        searchedEquiment = equipment;
      }
    }
    if (searchedEquiment != null) {
      // A fixed default password; it is DES-encoded by Encryption.encodeDes for the upload, and
      // the plain value is stored in DevicesPasswordManger only after success.
      final String mPassword = "12345678";
      final String desNewPassword = Encryption.encodeDes(mPassword);
      DrPengChannleWork.upLoadPassword(uuid, searchedEquiment.getDtypes(), desNewPassword, new ChannleWorkInterface() {
        @Override public Object onSuccess(Object o) {
          try {
            Logger.d(TAG, "upload password is success");
            // Success removes any queued retry and sets the flag so pending or later retries stop;
            // exceptions, such as a missing activity for the toast, are logged.
            handler.removeMessages(RETRY_UP_LOAD_DAFAULT_PASSWORD);
            mIsUploadSuccess = true;
            DevicesPasswordManger.getDevicesPasswordManger().mPasswordMap.put(uuid, mPassword);
            getActivity().runOnUiThread(new Runnable() {
              @Override public void run() {
                Toast.makeText(getActivity(), R.string.auto_recover_password_success, Toast.LENGTH_SHORT).show();
              }
            });
          } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
          }
          return null;
        }

        @Override public void onFailed(String t) {
          Logger.d(TAG, "upload password is failed");
          // A failure queues a retry after 3000 ms only while the fragment is attached; the
          // handler calls resetDevPassword again with the same uuid, and onDestroy removes queued
          // retries.
          if(!isDetached() && getActivity() != null){
            //重试
            Message msg = new Message();
            msg.obj = uuid;
            msg.what = RETRY_UP_LOAD_DAFAULT_PASSWORD;
            handler.sendMessageDelayed(msg, 3000);
          }
        }
      });
    }
  }

  private void getEnvironemntInfo(Equipment equipment) {
    EnvironmentModule module = new EnvironmentModule();
    // Only successful data is passed on; error codes and failures are ignored.
    module.getEnvironmentData(equipment.getDids(), equipment.getDtypes(), new EnvironmentModule.OnGetEnvironmentDate() {
      @Override public void onSucess(EnvironmentData environmentData) {
        onGetEnvironmentInfo(environmentData);
      }

      @Override public void onErrcode(String errcode) {

      }

      @Override public void onFail(Exception e, String msg) {

      }
    });

  }

  private void onGetEnvironmentInfo(EnvironmentData environmentData){
    // The listener is the one set in onCreate and is cleared in onStop when the activity finishes,
    // so data that arrives later is dropped.
    if (EnvironmentInfoViewUtils.getInstance().getRefreshEquipmentInfoListener() != null) {
      EnvironmentInfoViewUtils.getInstance().getRefreshEquipmentInfoListener().onRefresh(environmentData);
    }
  }
}
