/*
 * Shows a tabbed message screen whose set of pages depends on the devices present: when any camera
 * in GlobalRoomDeviceManager has dtypes "11" or "13" there are four pages (warnings, events,
 * control log, information), otherwise only control and information. onCreateView fixes that mode
 * and onViewCreated inflates the page views. onActivityCreated then creates the HttpUtils client,
 * runs initData (first fetch and every listener), registers a connectivity receiver and installs
 * the ViewPager adapter. Each fetch callback stores its data in a list field and posts to that
 * list's Handler, which rebuilds the adapter, while pull-to-refresh and load-more run through
 * 3-second delayed runnables. The page index in selectViewPager is shared with the scroll
 * listeners, which keep a floating date label above each list in step with its top row.
 */
package com.pb.camera.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pb.camera.HomePageActivity;
import com.pb.camera.MessageDetail.InfoDetail;
import com.pb.camera.R;
import com.pb.camera.adapter.AdapterControl;
import com.pb.camera.adapter.AdapterEvents;
import com.pb.camera.adapter.AdapterMessagesViewPager;
import com.pb.camera.adapter.AdapterWaring;
import com.pb.camera.application.App;
import com.pb.camera.bean.ControlResult;
import com.pb.camera.bean.ControlResult.ControlMessages;
import com.pb.camera.bean.Equipment;
import com.pb.camera.bean.NoticeInfo;
import com.pb.camera.bean.WarningResult;
import com.pb.camera.bean.WarningResult.WarningMessages;
import com.pb.camera.roommanager.GlobalRoomDeviceManager;
import com.pb.camera.utils.JsonUtil;
import com.pb.camera.utils.LogUtil;
import com.pb.camera.utils.Logger;
import com.pb.camera.utils.NetworkUtil;
import com.pb.camera.utils.Url;
import com.pb.camera.view.ProgressDialog;
import com.pb.camera.view.XListView;
import com.pb.camera.view.XListView.IXListViewListener;
import com.pb.camera.work.HttpException;
import com.pb.camera.work.HttpRequest.HttpMethod;
import com.pb.camera.work.HttpUtils;
import com.pb.camera.work.RequestCallBack;
import com.pb.camera.work.ResponseInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetch callbacks write into the fields below, and the three Handlers and the scroll listeners
 * read them, so network code and UI share one set of state.
 */
public class MessageFragment extends Fragment {
	private Context context;
	private HomePageActivity homePageActivity;
	private OnSelectWarningMessage onSelectWarningMessage;
	private TextView tv_warning_message;
	private TextView tv_control_message;
	private TextView tv_events_message;
	private TextView tv_information;
	private TextView tv_warning_date;
	private TextView tv_control_date;
	private TextView tv_event_date;
	private ViewPager message_viewpager;
	private View controlInflate;
	private View warningInflate;
	private View eventsInflate;
	private View informationInflate;
	/**
	 * Pages for the ViewPager in display order, filled once in onActivityCreated; this order
	 * defines each page index: warning 0, events 1, control 2, information 3 with a gateway
	 * camera, or control 0, information 1 without.
	 */
	private List<View> lists = new ArrayList<>();
	private XListView xListView_warning_message;
	private XListView xListView_event_message;
	private XListView xListView_control_message;
	/**
	 * Both lists stay null until their first successful fetch; onPageSelected uses null to trigger
	 * a lazy first load, and load-more appends to the same list the adapter holds.
	 */
	private List<ControlMessages> listControl;
	private List<WarningMessages> listWarning;
	private AdapterWaring adapterWaring;
	private AdapterEvents adapterEvents;
	private AdapterControl adapterControl;
	/**
	 * How many days back the next event load-more reaches; starts at 1 (yesterday), grows after
	 * each load-more response, is reset to 1 by getFirstEvents, and loads are refused once it
	 * passes 7.
	 */
	private int getEventTimes = 1;
	private InfoDetail mInforDetail;
	private ProgressDialog dialogLoading;
	private String userName;
	IntentFilter intentFilter = null;
	/**
	 * Listens for connectivity changes from onActivityCreated until onDestroy unregisters it.
	 */
	NetworkChangeReceiver changeReceiver = null;
	private ImageView iv_no_warning;
	private NetworkUtil networkUtil;
	private AnimationDrawable animationDrawable;
	private String TAG = "MessageFragment";
	private String userId;
	private List<NoticeInfo> listEvents;
	private ImageView iv_no_event;
	// 判断是不是警告页面
	private boolean isShowWarning = true;
	/**
	 * Index of the shown page as set by onPageSelected (0, 1, 2, or 4 for the information page);
	 * each scroll listener updates the date bar only while its page is the selected one.
	 */
	private int selectViewPager = 0;
	/**
	 * Total warning pages from the last first-page fetch; 0 means not known, in which case
	 * load-more never stops on its own.
	 */
	private int showPageTotal = 0;
	/**
	 * Holds the control log's total page count from the server, which getMoreLoadControl compares
	 * with showPageCon.
	 */
	private int showColumTotal = 0;
	private HttpUtils httpUtils;
	/** 要发送的ID */
	private String sendId;
	/** 刷新或者加载 */
	private String loadOrRefresh;
	/** 要显示的页码 */
	private int showPage;
	/** 要显示的条数 */
	private int showColum;
	/** 事件查询的日期 */
	private String firstDate;
	/** 判断有没有网关版摄像头 */
	private boolean isHaveGateCamera;
	/**
	 * Control-log counterparts of sendId, loadOrRefresh, showPage and showColum, kept separate so
	 * warning and control paging never overwrite each other.
	 */
	private String sendIdCon;
	private String loadOrRefreshCon;
	private int showPageCon;
	private int showColumCon;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 是否有网关版设备（类型11或13）
		isHaveGateCamera = selectGateCameraDevices();
		Logger.d(TAG, "获取后的网管结果" + isHaveGateCamera);
		// The mode is decided here, before any view exists, and initData does not recompute it, so
		// the page set only changes when the fragment is created again.
		return inflater.inflate(R.layout.fragment_message_notice, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tv_warning_message = (TextView) view.findViewById(R.id.tv_warning_message);
		tv_control_message = (TextView) view.findViewById(R.id.tv_control_message);
		tv_events_message = (TextView) view.findViewById(R.id.tv_events_message);
		tv_information = (TextView) view.findViewById(R.id.tv_information);
		tv_warning_date = (TextView) view.findViewById(R.id.tv_warning_date);
		tv_control_date = (TextView) view.findViewById(R.id.tv_control_date);
		tv_event_date = (TextView) view.findViewById(R.id.tv_event_date);
		message_viewpager = (ViewPager) view.findViewById(R.id.message_vierpager);
		// Page views are inflated without a parent so the ViewPager adapter can attach them; all
		// four are built even in the two-page mode, so the list fields are set before listeners
		// are attached.
		warningInflate = getActivity().getLayoutInflater().inflate(R.layout.viewpager_warning_messages_item, null);
		eventsInflate = getActivity().getLayoutInflater().inflate(R.layout.viewpager_events_messages_item, null);
		controlInflate = getActivity().getLayoutInflater().inflate(R.layout.viewpager_control_messages_item, null);
		informationInflate = getActivity().getLayoutInflater().inflate(R.layout.viewpager_information_item, null);

		mInforDetail = new InfoDetail(getActivity(), informationInflate);
		iv_no_warning = (ImageView) warningInflate.findViewById(R.id.iv_no_warning);
		xListView_warning_message = (XListView) warningInflate.findViewById(R.id.xListView_warning_message);
		iv_no_event = (ImageView) warningInflate.findViewById(R.id.iv_no_event);
		xListView_event_message = (XListView) eventsInflate.findViewById(R.id.xListView_event_message);
		xListView_control_message = (XListView) controlInflate.findViewById(R.id.xListView_control_message);
		
		// Pull-to-refresh and pull-to-load start enabled on every list; the warning and control
		// Handlers turn load-more off when a fetch returns an empty list.
		xListView_warning_message.setPullRefreshEnable(true);
		xListView_event_message.setPullRefreshEnable(true);
		xListView_control_message.setPullRefreshEnable(true);
		
		xListView_warning_message.setPullLoadEnable(true);
		xListView_event_message.setPullLoadEnable(true);
		xListView_control_message.setPullLoadEnable(true);

	}

	/**
	 * 判断有没有网关版的摄像头
	 */
	private boolean selectGateCameraDevices() {
		List<Equipment> equipments = GlobalRoomDeviceManager.getInstance().getmAllCameraDeivices();
		Logger.d(TAG, "摄像头的个数" + equipments.size());
		boolean falg = false;
		// Returns at the first match, so one qualifying camera is enough; an empty device list
		// gives false.
		if (equipments.size() != 0) {
			for (int i = 0; i < equipments.size(); i++) {
				Equipment equipment = equipments.get(i);
				String dtypes = equipment.getDtypes();
				Logger.d(TAG, "摄像头的类型" + dtypes);
				// 类型11或13视为网关版设备
				if ("11".equals(dtypes)||"13".equals(dtypes)) {
					falg = true;
					return falg;
				}
			}
		}
		return falg;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// httpUtils must exist before initData, because initData starts the first request right
		// away.
		httpUtils = new HttpUtils();
		initData();
		initXlistDate();
		// Registered after initData because initData assigns context, which registerReceiver uses.
		intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		changeReceiver = new NetworkChangeReceiver();
		context.registerReceiver(changeReceiver, intentFilter);
		Logger.d(TAG, "是否有网关版摄像头" + isHaveGateCamera);
		if (isHaveGateCamera) {
			lists.add(warningInflate);
			lists.add(eventsInflate);
			lists.add(controlInflate);
			lists.add(informationInflate);
		} else {
			// Without a gateway camera the warning and event tabs and their date bars are hidden
			// and the control label starts highlighted, since control is page 0 in this mode.
			tv_warning_message.setVisibility(View.GONE);
			tv_events_message.setVisibility(View.GONE);
			tv_warning_date.setVisibility(View.GONE);
			tv_event_date.setVisibility(View.GONE);
			tv_control_message.setTextColor(context.getResources().getColor(R.color.red));
			lists.add(controlInflate);
			lists.add(informationInflate);
		}

		AdapterMessagesViewPager adapter = new AdapterMessagesViewPager(lists);
		message_viewpager.setAdapter(adapter);
		// onPageSelected recolours the tab labels, chooses which floating date bar is visible and
		// lazily loads events or control data the first time those pages are shown.
		message_viewpager.setOnPageChangeListener(new OnPageChangeListener() {

			public void onPageSelected(int position) {
				Logger.d(TAG, "当前的选中页数" + position);
				// Page 0 is the warning list with a gateway camera and the control list without
				// one, so both cases are handled in this branch.
				if (position == 0) {
					selectViewPager = 0;
					if (isHaveGateCamera) {
						tv_warning_message.setTextColor(context.getResources().getColor(R.color.red));
						tv_events_message.setTextColor(Color.BLACK);
						tv_control_message.setTextColor(Color.BLACK);
						tv_information.setTextColor(Color.BLACK);
						tv_warning_date.setVisibility(View.VISIBLE);
						tv_event_date.setVisibility(View.GONE);
						tv_control_date.setVisibility(View.GONE);
						isShowWarning = true;
						// When the list sits at its top row the floating date would repeat the
						// first row, so it is hidden.
						int lastVisiblePosition = xListView_warning_message.getFirstVisiblePosition();
						LogUtil.e("执行了", "++++++++++++");
						if (lastVisiblePosition == 0) {
							LogUtil.e("执行了", "不显示++++++++++++");
							tv_warning_date.setVisibility(View.GONE);
						}
						// A loaded but empty warning list is swapped for the no-warning image;
						// while listWarning is still null the list stays visible.
						if (listWarning != null && listWarning.size() == 0) {
							xListView_warning_message.setVisibility(View.GONE);
							iv_no_warning.setVisibility(View.VISIBLE);
						} else {
							xListView_warning_message.setVisibility(View.VISIBLE);
							iv_no_warning.setVisibility(View.GONE);
						}
					} else {
						tv_control_date.setVisibility(View.VISIBLE);
						tv_control_message.setTextColor(context.getResources().getColor(R.color.red));
						tv_information.setTextColor(Color.BLACK);
						int lastVisiblePosition = xListView_control_message.getFirstVisiblePosition();
						LogUtil.e("执行了", "++++++++++++");
						if (lastVisiblePosition == 0) {
							LogUtil.e("执行了", "不显示++++++++++++");
							tv_control_date.setVisibility(View.GONE);
						}
					}

				} else if (position == 1) {
					selectViewPager = 1;
					if (isHaveGateCamera) {
						// Events are fetched only on the first visit; later visits keep the
						// existing list until a pull-to-refresh.
						if (listEvents == null) {
							getFirstEvents();
						}
						tv_warning_message.setTextColor(Color.BLACK);
						tv_events_message.setTextColor(context.getResources().getColor(R.color.red));
						tv_control_message.setTextColor(Color.BLACK);
						tv_information.setTextColor(Color.BLACK);
						tv_warning_date.setVisibility(View.GONE);
						tv_event_date.setVisibility(View.VISIBLE);
						tv_control_date.setVisibility(View.GONE);
						int lastVisiblePosition = xListView_event_message.getFirstVisiblePosition();
						LogUtil.e("执行了", "++++++++++++");
						if (lastVisiblePosition == 0) {
							LogUtil.e("执行了", "不显示++++++++++++");
							tv_event_date.setVisibility(View.GONE);
						}
					} else {
						// Without a gateway camera page 1 is the information page, so only the
						// control and information labels change.
						tv_control_date.setVisibility(View.GONE);
						tv_control_message.setTextColor(Color.BLACK);
						tv_information.setTextColor(context.getResources().getColor(R.color.red));
					}
				} else if (position == 2) {
					// Position 2 exists only in the four-page mode, so this branch needs no mode
					// check.
					if (listControl == null) {
						getFirstControl();
					}
					selectViewPager = 2;
					isShowWarning = false;
					tv_warning_message.setTextColor(Color.BLACK);
					tv_events_message.setTextColor(Color.BLACK);
					tv_control_message.setTextColor(context.getResources().getColor(R.color.red));
					tv_information.setTextColor(Color.BLACK);
					tv_warning_date.setVisibility(View.GONE);
					tv_event_date.setVisibility(View.GONE);
					tv_control_date.setVisibility(View.VISIBLE);
					int lastVisiblePosition = xListView_control_message.getFirstVisiblePosition();
					LogUtil.e("执行了", "++++++++++++");
					if (lastVisiblePosition == 0) {
						LogUtil.e("执行了", "不显示++++++++++++");
						tv_control_date.setVisibility(View.GONE);
					}
				} else {
					// The information page records 4, not 3, so none of the scroll listeners,
					// which look for 0, 1 or 2, touch the date bars while it is shown.
					selectViewPager = 4;
					isShowWarning = false;
					tv_warning_message.setTextColor(Color.BLACK);
					tv_events_message.setTextColor(Color.BLACK);
					tv_control_message.setTextColor(Color.BLACK);
					tv_information.setTextColor(context.getResources().getColor(R.color.red));
					tv_warning_date.setVisibility(View.GONE);
					tv_event_date.setVisibility(View.GONE);
					tv_control_date.setVisibility(View.GONE);
				}
				LogUtil.e("onPageSelected", position + "arg0");
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
				Logger.d(TAG, "滑动到页面" + arg0 + "arg2" + arg2);

			}

			public void onPageScrollStateChanged(int arg0) {
				Logger.d(TAG, "页面状态改变" + "" + arg0);
			}
		});

	}

	private void initXlistDate() {
		// 设置刷新时间
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss");
		String date = sDateFormat.format(new Date());
		Logger.d(TAG, "刷新时间" + date + "只有时间" + date.substring(13, 18));
		xListView_warning_message.setRefreshTime(date.substring(13, 18));
		xListView_event_message.setRefreshTime(date.substring(13, 18));
		xListView_control_message.setRefreshTime(date.substring(13, 18));
	}

	private void initData() {
		try {
			// context and homePageActivity are assigned here and read by every later callback and
			// Handler; if the cast throws, context is already set while homePageActivity keeps its
			// previous value.
			context = getActivity();
			homePageActivity = (HomePageActivity) getActivity();
		} catch (Exception e) {

		}
		userId = App.getInstance().getUserId_2();
		userName = App.getInstance().getAccount();
		Logger.d(TAG, "用户的账户名" + userName);
		// The dialog opened here is closed by whichever first-page fetch answers, so it relies on
		// the fetch started just below.
		showLoadingDialog();
		// Only the page shown first is fetched now; the other lists load on their first visit
		// through onPageSelected.
		if (isHaveGateCamera) {
			getFirstWarning();
		} else {
			getFirstControl();
		}
		// 点击回到告警页面
		tv_warning_message.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				message_viewpager.setCurrentItem(0);
			}
		});
		// 点击回到事件页面
		tv_events_message.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				message_viewpager.setCurrentItem(1);
			}
		});
		// 点击回到控制页面
		tv_control_message.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (isHaveGateCamera) {
					message_viewpager.setCurrentItem(2);
				} else {
					message_viewpager.setCurrentItem(0);
				}
			}
		});
		// 点击回到消息公告页面
		tv_information.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (isHaveGateCamera) {
					tv_warning_date.setVisibility(View.GONE);
					tv_event_date.setVisibility(View.GONE);
					tv_control_date.setVisibility(View.GONE);
					message_viewpager.setCurrentItem(3);
				} else {
					tv_control_date.setVisibility(View.GONE);
					message_viewpager.setCurrentItem(1);
				}
			}
		});
		// 告警XListView监听
		xListView_warning_message.setXListViewListener(new IXListViewListener() {
			// The 3-second delay runs on the warning Handler; getFirstWarning only starts an async
			// request, so the old adapter is reattached and the spinner stopped before new data
			// arrives, and the Handler later installs a fresh adapter.
			public void onRefresh() {
				handler.postDelayed(new Runnable() {
					public void run() {
						getFirstWarning();
						xListView_warning_message.setAdapter(adapterWaring);
						stopRefreshOrLoadWarning();
					}
				}, 3000);

			}

			// Load-more also waits 3 seconds; the spinner is stopped right after the request
			// starts, and again when a successful result is applied.
			public void onLoadMore() {
				handler.postDelayed(new Runnable() {
					public void run() {
						getMoreLoadWarning();
						stopRefreshOrLoadWarning();
					}
				}, 3000);

			}
		});
		// 事件XListView监听
		xListView_event_message.setXListViewListener(new IXListViewListener() {
			public void onRefresh() {
				// Same delayed pattern as warnings, posted on the events Handler.
				eHandler.postDelayed(new Runnable() {
					public void run() {
						getFirstEvents();
						xListView_event_message.setAdapter(adapterEvents);
						stopRefreshOrLoadEvents();
					}
				}, 3000);
			}

			public void onLoadMore() {
				eHandler.postDelayed(new Runnable() {
					public void run() {
						getMoreLoadEvents();
						stopRefreshOrLoadEvents();
					}
				}, 3000);

			}
		});
		// 操作XListView监听
		xListView_control_message.setXListViewListener(new IXListViewListener() {
			public void onRefresh() {
				// Same delayed pattern as warnings, posted on the control Handler.
				cHandler.postDelayed(new Runnable() {
					public void run() {
						getFirstControl();
						xListView_control_message.setAdapter(adapterControl);
						stopRefreshOrLoadControl();
					}
				}, 3000);
			}

			public void onLoadMore() {
				cHandler.postDelayed(new Runnable() {
					public void run() {
						getMoreLoadControl();
						stopRefreshOrLoadControl();
					}
				}, 3000);

			}
		});

		xListView_warning_message.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row id is used as the index into listWarning; entries whose flag is "0" are
				// not passed on, and nothing happens while no OnSelectWarningMessage is set.
				WarningMessages warningMessages = listWarning.get((int) id);
				if (!"0".equals(warningMessages.getFlag()) && (onSelectWarningMessage != null)) {
					onSelectWarningMessage.onSelectedWarningMessage(warningMessages.getGroupid());
				}

			}
		});

		xListView_warning_message.setOnScrollListener(new OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				LogUtil.e("滚动装太", "只是"+scrollState);
			}

			// Runs on every scroll step but acts only while the warning page is selected: it hides
			// the other pages' date bars and copies a row's date into the floating
			// tv_warning_date.
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (selectViewPager == 0) {
					tv_event_date.setVisibility(View.GONE);
					tv_control_date.setVisibility(View.GONE);
					LogUtil.e("firstVisibleItem",  firstVisibleItem+"-----------");
					LogUtil.e("getFirstVisiblePosition()",  xListView_warning_message.getFirstVisiblePosition()+"=========");
					if (listWarning != null && listWarning.size() > 0) {
						if(xListView_warning_message.getFirstVisiblePosition() == firstVisibleItem){	
							// findViewById on the list returns the first descendant with this id
							// in child order, which is the date of a row at or near the top.
							TextView tv_warning_datet = (TextView) view.findViewById(R.id.tv_warning_date);
							if (tv_warning_datet != null && !TextUtils.isEmpty(tv_warning_datet.getText())) {
								tv_warning_date.setText(tv_warning_datet.getText()); 
							}
						}
					}
					// The floating bar is hidden at the very top and shown once the first visible
					// position moves past 0.
					int lastVisiblePosition = xListView_warning_message.getFirstVisiblePosition();
					LogUtil.e("执行了w", "++++++++++++");
					if (lastVisiblePosition == 0) {
						LogUtil.e("执行了w", "不显示++++++++++++");
						tv_warning_date.setVisibility(View.GONE);
					}else { 
						LogUtil.e("执行了w", "显示++++++++++++");
						tv_warning_date.setVisibility(View.VISIBLE);
					}
			} 
		}
	}); 

		// 设置事件滚动时间
		xListView_event_message.setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			// Mirrors the warning listener for page 1; with no events loaded the bar is forced
			// visible with a fixed label so the page still names the day it covers.
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (selectViewPager == 1) {
					tv_warning_date.setVisibility(View.GONE);
					tv_control_date.setVisibility(View.GONE);
					if (listEvents != null && listEvents.size() > 0) {
						int lastVisiblePosition = xListView_event_message.getFirstVisiblePosition();
						Logger.d(TAG, "事件加载");
						if (lastVisiblePosition == 0) {
							tv_event_date.setVisibility(View.GONE);
						} else {
							tv_event_date.setVisibility(View.VISIBLE);
						}
						if (xListView_event_message.getFirstVisiblePosition() == firstVisibleItem) {
							TextView tv_event_datet = (TextView) view.findViewById(R.id.tv_event_item_date);
							if (tv_event_datet != null && !TextUtils.isEmpty(tv_event_datet.getText())) {
								tv_event_date.setText(tv_event_datet.getText());
							}
						}
					} else {
						tv_event_date.setVisibility(View.VISIBLE);
						tv_event_date.setText("今天");
					}

				}

			}
		});
		// 设置控制的滚动事件
		xListView_control_message.setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			// The control list is page 2 with a gateway camera and page 0 without, so the same
			// logic is checked against a different selectViewPager value per mode.
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (isHaveGateCamera) {
					if (selectViewPager == 2) {
						tv_warning_date.setVisibility(View.GONE);
						tv_event_date.setVisibility(View.GONE);
						int lastVisiblePosition = xListView_control_message.getFirstVisiblePosition();
						LogUtil.e("控制", "窒息nag99999999999");
						if (lastVisiblePosition == 0) {
							tv_control_date.setVisibility(View.GONE);
						} else {
							tv_control_date.setVisibility(View.VISIBLE);
						}
						if (listControl != null && listControl.size() > 0) {
							if(xListView_control_message.getFirstVisiblePosition() == firstVisibleItem){
								TextView tv_control_datet = (TextView) view.findViewById(R.id.tv_control_date);
								if (tv_control_datet != null && !TextUtils.isEmpty(tv_control_datet.getText())) {
									tv_control_date.setText(tv_control_datet.getText());
								}
							}

						}

						// On page 2 onPageSelected has already set isShowWarning to false, so this
						// branch hides tv_warning_date.
						if (isShowWarning) {
							LogUtil.e("头是警告的", "头是警告的");
							tv_control_date.setVisibility(View.GONE);
						} else {
							LogUtil.e("头是操作的", "头是操作的");
							tv_warning_date.setVisibility(View.GONE);
						}
					}
				} else {
					if (selectViewPager == 0) {
						tv_warning_date.setVisibility(View.GONE);
						tv_event_date.setVisibility(View.GONE);
						int lastVisiblePosition = xListView_control_message.getFirstVisiblePosition();
						LogUtil.e("控制", "窒息nag99999999999");
						if (lastVisiblePosition == 0) {
							tv_control_date.setVisibility(View.GONE);
						} else {
							tv_control_date.setVisibility(View.VISIBLE);
						}
						if (listControl != null && listControl.size() > 0) {
							if(xListView_control_message.getFirstVisiblePosition() == firstVisibleItem){
								TextView tv_control_datet = (TextView) view.findViewById(R.id.tv_control_date);
								// In the two-page mode the copied text is not checked for
								// emptiness, so an empty row date also clears the floating bar.
								if (tv_control_datet != null) {
									tv_control_date.setText(tv_control_datet.getText());
								}
							}
						}
					}
				}

			}
		});
	}

	/**
	 * 设置选中的标题时间
	 */
	private void setTitleDate() {
		// Shows only the date bar belonging to selectViewPager; 3 hides all three, and any other
		// value, including the 4 stored for the information page, leaves them unchanged.
		switch (selectViewPager) {
		case 0:
			tv_warning_date.setVisibility(View.VISIBLE);
			tv_event_date.setVisibility(View.GONE);
			tv_control_date.setVisibility(View.GONE);
			break;
		case 1:
			tv_warning_date.setVisibility(View.GONE);
			tv_event_date.setVisibility(View.VISIBLE);
			tv_control_date.setVisibility(View.GONE);
			break;
		case 2:
			tv_warning_date.setVisibility(View.GONE);
			tv_event_date.setVisibility(View.GONE);
			tv_control_date.setVisibility(View.VISIBLE);
			break;
		case 3:
			tv_warning_date.setVisibility(View.GONE);
			tv_event_date.setVisibility(View.GONE);
			tv_control_date.setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}

	/**
	 * 显示Dialog
	 */
	private void showLoadingDialog() {
		// Each call replaces dialogLoading with a new dialog, so the fetch callbacks dismiss the
		// most recent one.
		dialogLoading = new ProgressDialog(getActivity(), false);
		dialogLoading.setMessage("加载中...");
		dialogLoading.show();

	}

	/**
	 * 获取告警信息
	 */
	private void getFirstWarning() {
		// A first-page request: no anchor id, mode "0", 20 rows, page 0; resetting showPage here
		// also restarts load-more paging from page 1.
		sendId = null;
		loadOrRefresh = "0";
		showColum = 20;
		showPage = 0;
		String url = Url.searchWarningMessage(userId, sendId, loadOrRefresh, showColum, showPage, "");
		LogUtil.e(TAG, "告警的头20url" + url);
		httpUtils.send(HttpMethod.GET, url,
				new RequestCallBack() {
					public void onSuccess(ResponseInfo responseInfo) {
						// An empty body or a bare "{}" is treated as a server error; anything else
						// is parsed into WarningResult.
						if ((!TextUtils.isEmpty(responseInfo.result.toString())) && (!"{}".equals(responseInfo.result))) {
							Logger.d(TAG, "获取到的告警信息" + responseInfo.result);
							WarningResult warningResult = JsonUtil.parseJsonToBean(responseInfo.result.toString(), WarningResult.class);
							if (warningResult != null) {
								String errcode = warningResult.getErrcode();
								// The total is only updated when the server sends one, so an
								// earlier value survives a response without it.
								if (!TextUtils.isEmpty(warningResult.getTotlePages())) {
									showPageTotal = Integer.parseInt(warningResult.getTotlePages());
								}
								// errcode "0" replaces the whole list and rebuilds the adapter
								// through the Handler; "-1" shows a busy message; any other code
								// makes no UI change.
								switch (errcode) {
								case "0":
									listWarning = warningResult.getData();
									// sendEmptyMessage hands the adapter rebuild to the Handler's
									// looper, the one of the thread that constructed the fragment.
									handler.sendEmptyMessage(0);
									homePageActivity.runOnUiThread(new Runnable() {
										public void run() {
											if (dialogLoading.isShowing()) {
												dialogLoading.dismiss();
											}
										}
									});

									break;
								case "-1":
									homePageActivity.runOnUiThread(new Runnable() {
										public void run() {
											if (dialogLoading.isShowing()) {
												dialogLoading.dismiss();
											}
											Toast.makeText(homePageActivity, "系统繁忙", Toast.LENGTH_SHORT).show();

										}
									});
									break;
								default:
									break;
								}
							}

						} else {
							homePageActivity.runOnUiThread(new Runnable() {
								public void run() {
									if (dialogLoading.isShowing()) {
										dialogLoading.dismiss();
									}
									Toast.makeText(homePageActivity, "服务器错误,请稍后重试", Toast.LENGTH_SHORT).show();

								}
							});
						}

					}

					public void onLoading(long total, long current, boolean isUploading) {
					}

					public void onStart() {
					}

					public void onFailure(HttpException error, String msg) {
						if (dialogLoading.isShowing()) {
							dialogLoading.dismiss();
						}
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(context, "网络连接失败,请稍后重试", Toast.LENGTH_SHORT).show();
							}
						});

					}
				});

	}

	/**
	 * 获取更多告警信息
	 */
	private void getMoreLoadWarning() {
		// Load-more needs at least one row, because the last row's id is sent as the anchor for
		// the next page.
		if (listWarning != null && listWarning.size() >= 1) {
			WarningMessages warningMessages = listWarning.get(listWarning.size() - 1);
			String id = warningMessages.getId();
			sendId = id;
			loadOrRefresh = "1";
			showColum = 20;
			// showPage is raised first and rolled back once it reaches showPageTotal; with 3 total
			// pages, pages 1 and 2 load, and the next attempt makes showPage 3, shows the
			// no-more-data message and returns it to 2.
			showPage++;
			if (showPage >= showPageTotal && showPageTotal != 0) {
				Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_SHORT).show();
				showPage--;
			} else {
				String url = Url.searchWarningMessage(userId, sendId, loadOrRefresh, showColum, showPage, "");
				Logger.d(TAG, "获取更多的告警url" + url);
				httpUtils.send(HttpMethod.GET, url,
						new RequestCallBack() {
							public void onSuccess(ResponseInfo responseInfo) {
								Logger.d(TAG, "获取更多的告警url" + responseInfo.result);
								if ((!TextUtils.isEmpty(responseInfo.result.toString())) && (!"{}".equals(responseInfo.result))) {
									WarningResult warningResult = JsonUtil.parseJsonToBean(responseInfo.result.toString(),WarningResult.class);
									String errcode = warningResult.getErrcode();
									switch (errcode) {
									case "0":
										final List<WarningMessages> moreLoadWarning = warningResult.getData();
										homePageActivity.runOnUiThread(new Runnable() {
											public void run() {
												// New rows are appended to the list the adapter
												// already holds, so notifyDataSetChanged is enough
												// and the adapter is not rebuilt.
												for (final WarningMessages warningMessages : moreLoadWarning) {
													listWarning.add(warningMessages);
												}
												adapterWaring.notifyDataSetChanged();
												stopRefreshOrLoadWarning();
											}
										});
										break;
									case "-1":
										homePageActivity.runOnUiThread(new Runnable() {
											public void run() {
												Toast.makeText(getActivity(), "系统繁忙", Toast.LENGTH_SHORT).show();
												stopRefreshOrLoadWarning();
											}
										});
										break;
									default:
										break;
									}
								} else {
									homePageActivity.runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(getActivity(), "服务器错误,请稍后重试", Toast.LENGTH_SHORT).show();
										}
									});
								}

							}

							public void onLoading(long total, long current, boolean isUploading) {
							}

							public void onStart() {
							}

							public void onFailure(HttpException error, String msg) {
								getActivity().runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(context, "网络连接失败,请稍后重试", Toast.LENGTH_SHORT).show();
									}
								});

							}
						});

			}

		} else {
			stopRefreshOrLoadWarning();
			Toast.makeText(getActivity(), "请先刷新", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 获取更多操作信息
	 */
	private void getMoreLoadControl() {
		// Same anchor rule as warnings: the last control row's id marks where the next page
		// starts.
		if (listControl != null && listControl.size() >= 1) {
			ControlMessages controlMessages = listControl.get(listControl.size() - 1);
			String id = controlMessages.getId();
			sendIdCon = id;
			loadOrRefreshCon = "1";
			showColumCon = 20;
			showPageCon++;
			// Same page-limit rule as warnings, with showColumTotal as the total and showPageCon
			// as the counter.
			if (showPageCon >= showColumTotal && showColumTotal != 0) {
				Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_SHORT).show();
				showPageCon--;
			} else {
				String url = Url.searchControlMessage(userName, sendIdCon, loadOrRefreshCon, showColumCon, showPageCon);
				Logger.d("获取更多的操作信息", "更多操作的url" + url);
				httpUtils.send(HttpMethod.GET, url,
						new RequestCallBack() {
							public void onSuccess(ResponseInfo responseInfo) {
								if ((!TextUtils.isEmpty(responseInfo.result.toString())) && (!"{}".equals(responseInfo.result))) {
									ControlResult controlResult = JsonUtil.parseJsonToBean(responseInfo.result.toString(),ControlResult.class);
									String errcode = controlResult.getErrcode();
									switch (errcode) {
									case "0":
										final List<ControlMessages> moreLoadControl = controlResult.getData();
										homePageActivity.runOnUiThread(new Runnable() {
											public void run() {
												for (final ControlMessages controlMessages : moreLoadControl) {
													listControl.add(controlMessages);
												}
												adapterControl.notifyDataSetChanged();
												stopRefreshOrLoadControl();
											}
										});
										break;
									case "-1":
										homePageActivity.runOnUiThread(new Runnable() {
											public void run() {
												Toast.makeText(getActivity(), "系统繁忙", Toast.LENGTH_SHORT).show();
												stopRefreshOrLoadControl();
											}
										});
										break;
									default:
										break;
									}
								} else {
									homePageActivity.runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(getActivity(), "服务器错误,请稍后重试", Toast.LENGTH_SHORT).show();
										}
									});
								}

							}

							public void onLoading(long total, long current, boolean isUploading) {
							}

							public void onStart() {
							}

							public void onFailure(HttpException error, String msg) {
								getActivity().runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(context, "网络连接失败,请稍后重试", Toast.LENGTH_SHORT).show();
									}
								});

							}
						});

			}

		} else {
			stopRefreshOrLoadControl();
			Toast.makeText(getActivity(), "请先刷新", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 刷新或者加载完成时停止刷新
	 */
	private void stopRefreshOrLoadWarning() {
		// Ends both spinners, whichever was running, and stamps the header with the current HH:mm
		// using the same substring as initXlistDate.
		xListView_warning_message.stopRefresh();
		xListView_warning_message.stopLoadMore();
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss");
		String date = sDateFormat.format(new java.util.Date());
		xListView_warning_message.setRefreshTime(date.substring(13, 18));

	}

	private void stopRefreshOrLoadEvents() {
		xListView_event_message.stopRefresh();
		xListView_event_message.stopLoadMore();
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss");
		String date = sDateFormat.format(new java.util.Date());
		xListView_event_message.setRefreshTime(date.substring(13, 18));
	}

	private void stopRefreshOrLoadControl() {
		xListView_control_message.stopRefresh();
		xListView_control_message.stopLoadMore();
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss");
		String date = sDateFormat.format(new java.util.Date());
		xListView_control_message.setRefreshTime(date.substring(13, 18));
	}

	/**
	 * 获取控制信息
	 */
	private void getFirstControl() {

		// First control page: no anchor, mode "0", 20 rows, page 0, queried by account name rather
		// than user id.
		sendIdCon = null;
		loadOrRefreshCon = "0";
		showColumCon = 20;
		showPageCon = 0;
		String url = Url.searchControlMessage(userName, sendIdCon, loadOrRefreshCon, showColumCon, showPageCon);
		Logger.d(TAG, "获取操作信息的url" + url);
		httpUtils.send(HttpMethod.GET, url,
				new RequestCallBack() {
					public void onSuccess(ResponseInfo responseInfo) {
						if ((!TextUtils.isEmpty(responseInfo.result.toString())) && (!"{}".equals(responseInfo.result))) {
							Logger.d(TAG, "获取到的操作信息" + responseInfo.result);
							ControlResult controlResult = JsonUtil.parseJsonToBean(responseInfo.result.toString(), ControlResult.class);
							if (controlResult != null) {
								String errcode = controlResult.getErrcode();
								if (!TextUtils.isEmpty(controlResult.getTotlePages())) {
									showColumTotal = Integer.parseInt(controlResult.getTotlePages());
								}
								switch (errcode) {
								case "0":
									// Unlike the warning path, the dialog is dismissed directly in
									// the callback rather than through runOnUiThread.
									listControl = controlResult.getData();
									cHandler.sendEmptyMessage(0);
									if (dialogLoading.isShowing()) {
										dialogLoading.dismiss();
									}

									break;
								case "-1":
									homePageActivity.runOnUiThread(new Runnable() {
										public void run() {
											if (dialogLoading.isShowing()) {
												dialogLoading.dismiss();
											}
											Toast.makeText(getActivity(), "系统繁忙", Toast.LENGTH_SHORT).show();
										}
									});
									break;
								default:
									break;
								}
							}

						} else {
							homePageActivity.runOnUiThread(new Runnable() {
								public void run() {
									if (dialogLoading.isShowing()) {
										dialogLoading.dismiss();
									}
									Toast.makeText(getActivity(), "服务器错误,请稍后重试", Toast.LENGTH_SHORT).show();
								}
							});
						}

					}

					public void onLoading(long total, long current, boolean isUploading) {
					}

					public void onStart() {
					}

					public void onFailure(HttpException error, String msg) {
						if (dialogLoading.isShowing()) {
							dialogLoading.dismiss();
						}
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(context, "网络连接失败,请稍后重试", Toast.LENGTH_SHORT).show();
							}
						});
					}
				});

	}

	/**
	 * 获取事件消息
	 */
	private void getFirstEvents() {
		// Queries only the current calendar day, from 00:00:00 to 23:59:59, with both bounds
		// URL-encoded because they contain a space and colons.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		firstDate = simpleDateFormat.format(new Date());
		String startTime = urlEncode(firstDate + " 00:00:00");
		String endTime = urlEncode(firstDate + " 23:59:59");
		String url = Url.serchEventsMessage(userId, startTime, endTime);
		Logger.d(TAG, "查询到的设备事件url" + url);
		httpUtils.send(HttpMethod.GET, url, new RequestCallBack() {
			public void onSuccess(ResponseInfo responseInfo) {
				Logger.d(TAG, "获取到的时间结果" + responseInfo.result);
				// The dialog is closed before the body is checked; parshResultObject turns a bad
				// or non-zero answer into an empty list.
				if (dialogLoading.isShowing()) {
					dialogLoading.dismiss();
				}
				String result = responseInfo.result.toString();
				// The parsed list replaces listEvents, the Handler builds a fresh adapter, and
				// getEventTimes goes back to 1 so the next load-more asks for yesterday again.
				listEvents = parshResultObject(result);
				eHandler.sendEmptyMessage(0);
				getEventTimes = 1;
			}

			public void onLoading(long total, long current, boolean isUploading) {
			}

			public void onStart() {
			}

			public void onFailure(HttpException error, String msg) {
				if (dialogLoading.isShowing()) {
					dialogLoading.dismiss();
				}
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(context, "网络连接失败,请稍后重试", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	/**
	 * 获取更多事件信息
	 */
	private void getMoreLoadEvents() {
		Calendar cal = Calendar.getInstance();
		// Load-more walks back one day per call: getEventTimes 1 asks for yesterday, 2 for the day
		// before, and so on up to 7 days back; at 8 only a message is shown.
		if (getEventTimes > 7) {
			Toast.makeText(getActivity(), "没有更多数据了...", Toast.LENGTH_LONG).show();
		} else {
			cal.add(Calendar.DATE, -getEventTimes); // 往前推若干天
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			String thisTime = simpleDateFormat.format(cal.getTime());
			String startTime = urlEncode(thisTime + " 00:00:00");
			String endTime = urlEncode(thisTime + " 23:59:59");
			String url = Url.serchEventsMessage(userId, startTime, endTime);
			Logger.d(TAG, "查询到的设备事件url" + url);
			httpUtils.send(HttpMethod.GET, url, new RequestCallBack() {
				public void onSuccess(ResponseInfo responseInfo) {
					Logger.d(TAG, "获取到的时间结果" + responseInfo.result);
					if (dialogLoading.isShowing()) {
						dialogLoading.dismiss();
					}
					// The counter advances on every successful answer, even an empty one, so a day
					// without events is passed over on the next pull.
					getEventTimes++;
					String result = responseInfo.result.toString();
					final List<NoticeInfo> loadMoreNoticeList = parshResultObject(result);
					// An empty day changes nothing on screen; the load-more spinner was already
					// stopped by the delayed runnable in onLoadMore.
					if (loadMoreNoticeList.size() > 0) {
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								Logger.d(TAG, "listEvents.size()" + listEvents.size());
								// When no events were shown before, the rows are appended and the
								// Handler rebuilds the adapter instead of notifying the old one.
								if (listEvents.size() > 0) {
									listEvents.addAll(loadMoreNoticeList);
									adapterEvents.notifyDataSetChanged();
									Logger.d(TAG, "走的noti");
								} else {
									listEvents.addAll(loadMoreNoticeList);
									Logger.d(TAG, "走的send");
									eHandler.sendEmptyMessage(0);
								}
								stopRefreshOrLoadEvents();
							}
						});
					}
				}

				public void onLoading(long total, long current, boolean isUploading) {
				}

				public void onStart() {
				}

				public void onFailure(HttpException error, String msg) {
					if (dialogLoading.isShowing()) {
						dialogLoading.dismiss();
					}
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(context, "网络连接失败,请稍后重试", Toast.LENGTH_SHORT).show();
						}
					});
				}
			});
		}

	}

	/**
	 * 解析获取到的结果信息
	 * 
	 * @param result
	 */
	private List<NoticeInfo> parshResultObject(String result) {
		// Always returns a list, never null; a parsing error leaves it holding whatever entries
		// were read before the exception.
		List<NoticeInfo> getListEvents = null;
		if (getListEvents == null) {
			getListEvents = new ArrayList<NoticeInfo>();
		}
		try {
			// Expected shape: an object with errcode and a list of devices, each carrying alias,
			// devid, devtype, name and a data array of id, mtime and switch entries; a missing
			// field throws JSONException.
			JSONObject jsonObject = new JSONObject(result);
			String errcode = jsonObject.getString("errcode");
			JSONArray devicesList = jsonObject.getJSONArray("list");
			// Each data entry becomes one NoticeInfo repeating its device's fields, so two devices
			// with 2 and 3 entries give 5 items; a non-zero errcode or empty list yields no items.
			if ("0".equals(errcode) && devicesList.length() > 0) {
				for (int i = 0; i < devicesList.length(); i++) {
					JSONObject inJsonObject = (JSONObject) devicesList.get(i);
					String alias = inJsonObject.getString("alias");
					String devid = inJsonObject.getString("devid");
					String devtype = inJsonObject.getString("devtype");
					String name = inJsonObject.getString("name");
					JSONArray data = inJsonObject.getJSONArray("data");
					if (data.length() > 0) {
						for (int j = 0; j < data.length(); j++) {
							JSONObject noticeInfoJ = (JSONObject) data.get(j);
							String id = noticeInfoJ.getString("id");
							String time = noticeInfoJ.getString("mtime");
							String aSwitch = noticeInfoJ.getString("switch");
							NoticeInfo noticeInfo = new NoticeInfo(name, devtype, devid, alias, aSwitch, time, id);
							getListEvents.add(noticeInfo);
						}
					}
				}
			}
			// 事件排序
			Logger.d(TAG, "排序前" + getListEvents);
			if (getListEvents.size() > 0) {
				// Sorts newest first by time of day only: mtime is read as hour at 11-12, minute
				// at 14-15 and seconds from 17, matching "yyyy-MM-dd HH:mm:ss", so 18:30:00 comes
				// before 09:15:00 whatever the dates; entries with no mtime go to the front.
				Collections.sort(getListEvents, new Comparator<NoticeInfo>() {
					private java.sql.Time getTime(NoticeInfo n) {
						if (n != null && n.getMtime() != null) {
							String Date = n.getMtime();
							int hour = Integer.parseInt(Date.substring(11, 13));
							int minute = Integer.parseInt(Date.substring(14, 16));
							int second = Integer.parseInt(Date.substring(17));
							Time time = new Time(hour, minute, second);
							return time;
						} else {
							return null;
						}
					}

					public int compare(NoticeInfo o1, NoticeInfo o2) {
						java.sql.Time d1 = getTime(o1);
						java.sql.Time d2 = getTime(o2);
						if (d1 == null && d2 == null) {
							return 0;
						} else if (d1 == null) {
							return -1;
						} else if (d2 == null) {
							return 1;
						} else {
							return d2.compareTo(d1);
						}
					}
				});
			}
			Logger.d(TAG, "排序后" + getListEvents);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return getListEvents;
	}

	/**
	 * 告警Handler
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Always builds a new adapter on listWarning, so the list restarts from its first row
			// after every first-page fetch.
			adapterWaring = new AdapterWaring(context, listWarning);
			xListView_warning_message.setAdapter(adapterWaring);
			// An empty result disables pull-to-load, since load-more needs a last row as its
			// anchor, and swaps the list for the no-warning image.
			if (listWarning.size() <= 0) {
				xListView_warning_message.setPullLoadEnable(false);
			} else {
				xListView_warning_message.setPullLoadEnable(true);
			}
			if (listWarning.size() == 0) {
				tv_warning_date.setVisibility(View.GONE);
				xListView_warning_message.setVisibility(View.GONE);
				iv_no_warning.setVisibility(View.VISIBLE);
			} else {
				xListView_warning_message.setVisibility(View.VISIBLE);
				iv_no_warning.setVisibility(View.GONE);
			}
		};
	};

	/**
	 * 事件的Handler
	 */
	private Handler eHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			adapterEvents = new AdapterEvents(context, listEvents);
			xListView_event_message.setAdapter(adapterEvents);
			// With events present the floating date starts hidden; the scroll listener shows it
			// once the list leaves its top row.
			if (listEvents.size() > 0) { 
				tv_event_date.setVisibility(View.GONE);
			}
		};
	};

	/**
	 * 获取控制信息的Handler
	 */
	private Handler cHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			adapterControl = new AdapterControl(context, listControl);
			xListView_control_message.setAdapter(adapterControl);
			// An empty control list disables pull-to-load; a non-empty one turns it back on after
			// a refresh.
			if (listControl.size() <= 0) {
				xListView_control_message.setPullLoadEnable(false);
			} else {
				xListView_control_message.setPullLoadEnable(true);
			}
		};
	};

	public void onDestroy() {
		super.onDestroy();
		// Pending delayed warning refreshes, including the one from refreshWarningPage, are
		// dropped, and the receiver is unregistered on the same context it was registered with.
		handler.removeCallbacksAndMessages(null);
		context.unregisterReceiver(changeReceiver);
	}

	/**
	 * 刷新告警页面
	 */
	public void refreshWarningPage() {
		// Switches to page 0 and reloads warnings after the same 3-second delay as
		// pull-to-refresh; page 0 is the warning list only when a gateway camera exists.
		message_viewpager.setCurrentItem(0);
		handler.postDelayed(new Runnable() {
			public void run() {
				getFirstWarning();
				xListView_warning_message.setAdapter(adapterWaring);
				stopRefreshOrLoadWarning();
			}
		}, 3000);

	}

	private String urlEncode(String data) {
		String outcome = null;
		try {
			// URLEncoder turns spaces into '+' and ':' into %3A, so " 00:00:00" becomes
			// "+00%3A00%3A00"; null is returned only when the charset is unsupported.
			outcome = URLEncoder.encode(data, "utf-8");
			Log.i("===", outcome);
		} catch (UnsupportedEncodingException e) {
			Log.i("===", "编码错误");
			e.printStackTrace();
		}
		return outcome;
	}

	/**
	 * Callback for a tapped warning row, receiving that warning's group id.
	 */
	public interface OnSelectWarningMessage {
		public void onSelectedWarningMessage(String groupId);
	}

	/**
	 * A non-static inner receiver so it can call the fragment's initData and getActivity directly.
	 */
	class NetworkChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The current state, delivered at once on registering: onActivityCreated has loaded already.
			if (isInitialStickyBroadcast()) {
				return;
			}
			// A later connectivity change with an active network reruns initData, which shows a
			// new loading dialog, refetches the first page and reattaches every listener; without
			// a network only a message is shown.
			ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(
					Context.CONNECTIVITY_SERVICE);

			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isAvailable()) {
				initData();
			} else {
				Toast.makeText(getActivity(), "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
