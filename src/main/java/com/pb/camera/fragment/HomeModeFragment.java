/*
 * Lets the user edit one of two home modes for a given equipment and then save or delete it. The
 * flag picks which mode, and flag 0 also shows the day and time controls. On view creation the
 * presenter downloads the saved mode, and handleDownLoadHomeMode builds a ConditionMode from it
 * (or a default) that backs the header, equipment list, footer and action list. The pickers and
 * dialogs change that shared ConditionMode in place, and swapping between Or and And modes
 * replaces it. uploadAtHomeHomeMode downloads again to learn the current mode id, then uploads the
 * condition's URL, or offers deletion when no condition equipment is left.
 */
package com.pb.camera.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pb.camera.R;
import com.pb.camera.adapter.DayDialogListViewAdapter;
import com.pb.camera.adapter.SelectActionAdapter;
import com.pb.camera.bean.Action;
import com.pb.camera.bean.CsAndAs;
import com.pb.camera.bean.Equipment;
import com.pb.camera.minterface.IRoomModeView;
import com.pb.camera.mvp.roommode.HomeModeModule;
import com.pb.camera.mvp.roommode.HomeModePresenter;
import com.pb.camera.roommanager.AndConditionMode;
import com.pb.camera.roommanager.ConditionMode;
import com.pb.camera.roommanager.HomeModeManager;
import com.pb.camera.roommanager.HomeModeSwitch;
import com.pb.camera.roommanager.OrConditionMode;
import com.pb.camera.utils.JsonAnalyle;
import com.pb.camera.view.CustomSwipeListView;
import com.pb.camera.view.HDAlertDialogBuilder;
import com.pb.camera.view.HistoryListViewAdapter;
import com.pb.camera.view.ProgressDialog;
import com.pb.camera.work.HttpUtils;

import java.util.List;

import net.simonvt.numberpicker.NumberPicker;

/**
 * Callers must call setFlag and setCameraEquipmet before the fragment is created, because onCreate
 * and initView read both.
 */
public class HomeModeFragment extends Fragment implements View.OnClickListener, ConditionMode.OnEquipmentNumChangeListener, IRoomModeView {
	private ListView mActionListView;
	private SelectActionAdapter mActionAdapter;

	private Equipment mCameraEquipment;
	protected HistoryListViewAdapter mAdapter;

	private Dialog mTimeDialog;
	private Dialog mDayDialog;
	private Dialog mDeleteDialog;

	/**
	 * Shared model behind both list adapters and every dialog; it is null until the first download
	 * result arrives, and changeConditionMode swaps it for a new instance.
	 */
	private ConditionMode mCondition;
	private DayDialogListViewAdapter mDayListAdapter;
	private int[] mSelectedDays;
	/**
	 * Label shown in the day text when all seven days are selected; it is also the default day
	 * value for a mode with no saved data.
	 */
	private static String all_day = "每天";

	private TextView mTextDay;
	private TextView mTextTime;
	private View mViewLinear;

	/**
	 * Stays -1 until setFlag is called; onCreate accepts only 0 or 1.
	 */
	private int flag = -1;
	private String mModeName;
	private HttpUtils httpUtils;
	private Dialog mProgressDialog;

	public AlertDialog mEquipmentDialog;
	public AlertDialog mActionDialog;
	/**
	 * Server id of the saved mode; null or empty means nothing is saved yet, which uploadMode uses
	 * to choose between deleting and warning.
	 */
	private String mModeId;
	private HomeModeModule mHomeModeModule;
	private HomeModePresenter mModePresenter;

	private TextView mChangeConditionModeText;
	private Dialog mChangeConditionModeDialog;
	private CustomSwipeListView mListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any flag other than 0 or 1 (including the unset -1) throws here, so the fragment cannot
		// start without a mode chosen.
		if (flag == 0) {
			mModeName = getResources().getString(R.string.home_mode_sleep);
		} else if (flag == 1) {
			mModeName = getResources().getString(R.string.home_mode_remove);
		} else {
			throw new IllegalArgumentException("未定义模式");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home_mode_sleep, container, false);
		mListView = (CustomSwipeListView) view.findViewById(R.id.fragment_listview);
		initView();
		return view;
	}

	@Override
	public void onStop() {
		super.onStop();
		// The condition is released and the progress dialog closed only when the activity is
		// really finishing, not on an ordinary stop.
		if (getActivity().isFinishing()) {
			mCondition = null;
			dismissProgressDialog();
		}
	}

	private void initView() {
		httpUtils = new HttpUtils();
		// mCameraEquipment must already be set through setCameraEquipmet, or this call throws a
		// NullPointerException.
		String homeId = mCameraEquipment.getGroupid();
		mModePresenter = new HomeModePresenter(mModeName, mCameraEquipment, this);
		mHomeModeModule = new HomeModeModule(mModeName, mCameraEquipment);
		Log.i("123", "模式房间的ids" + homeId);
		// The result returns asynchronously through handleDownLoadHomeMode, which builds
		// mCondition and the list; until then the list has no header, footer or adapter.
		mModePresenter.downLoadHomeMode();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.footview:
			showEquipmentSelectionDialog();
			break;
		case R.id.fragment_text_time:
			showTimeDialog();
			break;
		case R.id.fragment_text_day:
			showDayDialog();
			break;
		case R.id.fragment_select_action:
			showActionDialog();
			break;

		case R.id.select_condition_mode:
			showChanageConditionModeDialog();
			break;
		}
	}

	@Override
	public void handleDownLoadHomeMode(final CsAndAs csAndAs) {

		// The download callback may arrive off the main thread, so the list setup is posted to the
		// UI thread.
		runInUI(null, new Runnable() {

			@Override
			public void run() {
				// No saved mode: the default is an Or condition that runs all day (00:00 to 23:59)
				// on every day.
				if (csAndAs == null) {
					mCondition = new OrConditionMode(mCameraEquipment);
					mCondition.setTime(0, 0, 23, 59);
					mCondition.setModeName(mModeName);
					mCondition.setSelectedWeekDays(all_day);
					mCondition.setEquipmentLengthChangeLisener(HomeModeFragment.this);
					initListView();
				} else {

					// The mode type follows the number of saved conditions. For example, one
					// condition gives an AndConditionMode, three give an OrConditionMode, and a
					// null list gives Or.
					if (csAndAs.getConditions() == null) {// 如果条件没有则显示默认模式
						mCondition = new OrConditionMode(mCameraEquipment);
					} else if (csAndAs.getConditions().size() < 2) {
						mCondition = new AndConditionMode(mCameraEquipment);
					} else {
						mCondition = new OrConditionMode(mCameraEquipment);
					}
					mCondition.analyseHomeConditionJson(csAndAs.getConditions());
					mCondition.analyseHomeActionJson(csAndAs.getActions());
					mModeId = csAndAs.getId();
					mCondition.setModeId(mModeId);
					mCondition.setModeName(mModeName);
					mCondition.setEquipmentLengthChangeLisener(HomeModeFragment.this);
					// initListView must run before the code below, because it creates mTextDay and
					// mTextTime.
					initListView();

					String week = mCondition.parseDay(csAndAs.getWeekday());
					if (week != null) {
						mTextDay.setText(week);
					}
					// The day value is read back from the text view, so when parseDay returns null
					// the layout's default text is stored instead.
					mCondition.setSelectedWeekDays(mTextDay.getText().toString());

					String startTime = csAndAs.getCtime();
					String endTime = csAndAs.getMtime();
					// The saved time is used only when both the start and end strings are
					// non-empty; otherwise the whole-day range is used.
					if (startTime != null && !startTime.equals("") && endTime != null && !endTime.equals("")) {
						int[] times = mCondition.parseTime(csAndAs.getCtime(), csAndAs.getMtime());
						mCondition.setTime(times[0], times[1], times[2], times[3]);
						mTextTime.setText(mCondition.getDisplayTime());
					} else {
						mCondition.setTime(0, 0, 23, 59);
					}

				}
			}
		});

	}

	/**
	 * Each call adds another header and footer, so it is meant to run once per view. Day and time
	 * controls show only for flag 0, and the condition-mode header shows only when at least two
	 * equipments are selected.
	 */
	protected void initListView() {
		View footView = (View) getActivity().getLayoutInflater().inflate(R.layout.activity_remove_home_footview, null);
		mViewLinear = footView.findViewById(R.id.fragment_linear);

		mTextDay = (TextView) footView.findViewById(R.id.fragment_text_day);
		mTextDay.setOnClickListener(this);
		mTextTime = (TextView) footView.findViewById(R.id.fragment_text_time);
		mTextTime.setOnClickListener(this);
		View viewLineTop = (View) footView.findViewById(R.id.line_top);
		if (flag == 0) {
			mViewLinear.setVisibility(View.VISIBLE);
			mTextDay.setVisibility(View.VISIBLE);
			mTextTime.setVisibility(View.VISIBLE);
			viewLineTop.setVisibility(View.VISIBLE);
		} else if (flag == 1) {
			mViewLinear.setVisibility(View.GONE);
			mTextDay.setVisibility(View.GONE);
			mTextTime.setVisibility(View.GONE);
			viewLineTop.setVisibility(View.GONE);
		}

		ImageView imageAdd = (ImageView) footView.findViewById(R.id.footview);
		imageAdd.setOnClickListener(this);
		// Header and footer are added before setAdapter below.
		mListView.addFooterView(footView);

		View view = (View) getActivity().getLayoutInflater().inflate(R.layout.listview_head, null);
		mChangeConditionModeText = (TextView) view.findViewById(R.id.select_condition_mode);
		mChangeConditionModeText.setOnClickListener(this);
		mChangeConditionModeText.setText(mCondition.getModeDescribe());
		mListView.addHeaderView(view);

		mAdapter = new HistoryListViewAdapter(getActivity(), mCondition);
		mListView.setAdapter(mAdapter);
		if (mCondition.getSelectedEquipments().size() < 2) {
			mChangeConditionModeText.setVisibility(View.GONE);
		} else {
			mChangeConditionModeText.setVisibility(View.VISIBLE);
		}

		mActionListView = (ListView) footView.findViewById(R.id.fragment_listview);
		TextView addActionView = (TextView) footView.findViewById(R.id.fragment_select_action);
		addActionView.setOnClickListener(this);

		// The action picker and its list stay at their layout default visibility unless the
		// condition offers selectable actions.
		if (mCondition.getCanSelectedAction() != null) {
			addActionView.setVisibility(View.VISIBLE);
			mActionListView.setVisibility(View.VISIBLE);
		}

		mActionAdapter = new SelectActionAdapter(mCondition, getActivity().getLayoutInflater(), getActivity());
		mActionListView.setAdapter(mActionAdapter);
	}

	/**
	 * Public save entry point. It first downloads the current mode so that mModeId matches the
	 * server, then runs uploadMode on the UI thread.
	 */
	public void uploadAtHomeHomeMode() {
		mHomeModeModule.setOnDowmnLoadCallBack(new HomeModeModule.OnDowanLoadHomeModeListener() {

			@Override
			public void onFail(Exception e, String msg) {
				showToast(R.string.net_error);
			}

			@Override
			public void onDownloadSucess(CsAndAs csAndAs) {
				// A null result leaves the previous mModeId unchanged.
				if (csAndAs != null) {
					String id = csAndAs.getId();
					mModeId = id;
					mCondition.setModeId(id);
				}
				runInUI(null, new Runnable() {

					@Override
					public void run() {
						uploadMode();
					}
				});
			}

			@Override
			public void onDownloadError(String errcode) {
				String msg = JsonAnalyle.getErrMsg(errcode);
				showToast(msg);
			}
		});
		mHomeModeModule.downLoadHomeMode();
	}

	/**
	 * With no condition equipment, an already saved mode leads to the delete confirmation and an
	 * unsaved one to a warning toast. Otherwise the presenter uploads the URL the condition
	 * builds.
	 */
	private void uploadMode() {
		List<Equipment> equipmentList = mCondition.getSelectedEquipments();

		if (equipmentList.size() == 0) {
			if (mModeId != null && !mModeId.equals("")) {
				showDeleteDialog();
			} else {
				Toast.makeText(getActivity(), "还没有选择条件设备", Toast.LENGTH_SHORT).show();
			}
		} else {

			String url = mCondition.getUploadUrl();
			mModePresenter.upLoadHomeMode(url);
		}
	}

	/**
	 * The dialog is built once; createDeleteDialog shows it itself, so later calls only show it
	 * again.
	 */
	private void showDeleteDialog() {
		if (mDeleteDialog == null) {
			createDeleteDialog();
		} else {
			if (!mDeleteDialog.isShowing()) {
				mDeleteDialog.show();
			}
		}
	}

	private void createDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("删除模式").setMessage("确认删除模式").setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The result comes back through onDeleteSucess or onDeleteError.
				mModePresenter.deleteHomeMode(mModeId);
			}
		}).setNegativeButton("取消", null);

		mDeleteDialog = builder.create();
		mDeleteDialog.show();
	}

	/**
	 * Posts a toast to the UI thread. If the fragment has no activity, the exception is caught and
	 * the toast is dropped.
	 */
	private void runInUi(final String info) {
		try {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {

		}
	}

	/**
	 * Shows the optional toast and then runs r, both on the UI thread; either argument may be
	 * null. Like runInUi, it does nothing when no activity is attached.
	 */
	private void runInUI(final String info, final Runnable r) {
		try {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (info != null) {
						Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
					}
					if (r != null) {
						r.run();
					}
				}
			});
		} catch (Exception e) {

		}
	}

	private void showTimeDialog() {
		if (mTimeDialog == null) {
			createTimeDialog();
		} else {
			// The dialog is reused, so the pickers keep whatever values the last confirm or cancel
			// left in them.
			mTimeDialog.show();
		}
	}

	/**
	 * setContentView is called after show so the custom layout replaces the AlertDialog's own
	 * content; the pickers are then found through the window's decor view.
	 */
	private void createTimeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		mTimeDialog = builder.create();
		mTimeDialog.show();
		mTimeDialog.setContentView(R.layout.room_mode_arhome_time_select);
		mTimeDialog.setCancelable(false);
		View view = mTimeDialog.getWindow().getDecorView();
		final NumberPicker npFromHour = (NumberPicker) view.findViewById(R.id.numberPicker_left);
		initNumberPicker(npFromHour, 0, mCondition.getmFromNpHour());
		final NumberPicker npFromMin = (NumberPicker) view.findViewById(R.id.numberPicker_right);
		initNumberPicker(npFromMin, 1, mCondition.getmFromNpMinute());
		final NumberPicker npToHout = (NumberPicker) view.findViewById(R.id.numberPicker_left1);
		initNumberPicker(npToHout, 0, mCondition.getmToNpHour());
		final NumberPicker npToMin = (NumberPicker) view.findViewById(R.id.numberPicker_right1);
		initNumberPicker(npToMin, 1, mCondition.getmToNpMinute());

		// Cancel restores the pickers to the condition's stored times, so the next time the reused
		// dialog opens it shows the saved range and not the abandoned edits.
		View viewCancle = view.findViewById(R.id.cancle);
		viewCancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mTimeDialog.dismiss();
				npFromHour.setValue(mCondition.getmFromNpHour());
				npFromMin.setValue(mCondition.getmFromNpMinute());
				npToHout.setValue(mCondition.getmToNpHour());
				npToMin.setValue(mCondition.getmToNpMinute());
			}
		});
		View viewCertain = view.findViewById(R.id.certain);
		viewCertain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				int fromNpHour = npFromHour.getValue();
				int fromNpMinute = npFromMin.getValue();
				int toNpHour = npToHout.getValue();
				int toNpMinute = npToMin.getValue();

				// A start after the end means the range crosses midnight and needs confirmation.
				// For example, 22:30 to 06:00 warns because 22 > 6, and 08:15 to 08:10 warns
				// because the hours match and 15 > 10. 08:10 to 08:10 is accepted directly.
				if (fromNpHour > toNpHour) {
					warnTimeFromat(fromNpHour, fromNpMinute, toNpHour, toNpMinute);

				} else if (fromNpHour == toNpHour) {
					if (fromNpMinute > toNpMinute) {
						warnTimeFromat(fromNpHour, fromNpMinute, toNpHour, toNpMinute);
					} else {

						mCondition.setTime(fromNpHour, fromNpMinute, toNpHour, toNpMinute);
						String time = mCondition.getDisplayTime();
						mTextTime.setText(time);
						mTimeDialog.dismiss();
					}
				} else {

					mCondition.setTime(fromNpHour, fromNpMinute, toNpHour, toNpMinute);
					String time = mCondition.getDisplayTime();
					mTextTime.setText(time);
					mTimeDialog.dismiss();
				}

			}

		});
	}

	/**
	 * Asks for confirmation of a range that crosses midnight. The time is stored, and the time
	 * dialog closed, only when the user confirms; cancelling leaves the time dialog open for
	 * editing.
	 */
	private void warnTimeFromat(final int fromNpHour, final int fromNpMinute, final int toNpHour, final int toNpMinute) {
		new AlertDialog.Builder(getActivity()).setTitle("温馨提示").setMessage("您的设置跨零点了，周期的重复将以开始时间为准").setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				mCondition.setTime(fromNpHour, fromNpMinute, toNpHour, toNpMinute);
				String time = mCondition.getDisplayTime();
				mTextTime.setText(time);
				mTimeDialog.dismiss();

			}
		}).setNegativeButton("取消", null).setCancelable(false).show();
	}

	/**
	 * mode 0 sets an hour picker (0 to 23), and any other mode sets a minute picker (0 to 59). The
	 * value is set after the range so that it falls inside it.
	 */
	private void initNumberPicker(NumberPicker np, int mode, int value) {
		np.setDuplicateNum(true);
		if (mode == 0) {
			np.setMinValue(0);
			np.setMaxValue(23);
		} else {
			np.setMinValue(0);
			np.setMaxValue(59);
		}
		np.setFocusable(true);
		np.setFocusableInTouchMode(true);
		np.addNumberPickerMove(true);
		np.setValue(value);
	}

	protected void showEquipmentSelectionDialog() {
		if (mEquipmentDialog == null) {
			createEquipmentSelectionDialog();
		} else {
			if (!mEquipmentDialog.isShowing()) {
				mEquipmentDialog.show();
			}
		}
	}

	private void createEquipmentSelectionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		mEquipmentDialog = builder.create();
		mEquipmentDialog.show();
		mEquipmentDialog.setContentView(R.layout.dialog_activity_remove_home_equipmet);
		mEquipmentDialog.setCancelable(false);
		View view = mEquipmentDialog.getWindow().getDecorView();
		final NumberPicker np = (NumberPicker) view.findViewById(R.id.numberPicker);

		// Each picker index maps to the equipment name at the same index. The names array must be
		// non-empty, or the maximum becomes -1.
		np.setDisplayedValues(mCondition.getCanSelectedEquipmemtName());
		np.setFocusable(true);
		np.setFocusableInTouchMode(true);
		np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		np.addNumberPickerMove(true);
		np.setMinValue(0);
		np.setMaxValue(mCondition.getCanSelectedEquipmemtName().length - 1);
		np.setValue(0);
		np.setInputViewInvisible();
		View viewCancle = view.findViewById(R.id.cancle);
		viewCancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mEquipmentDialog.dismiss();

			}
		});

		View viewCertain = view.findViewById(R.id.certain);
		viewCertain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picked index goes to the condition, which appends the equipment with a
				// default interval time; the adapter is then given the updated lists.
				mCondition.addNewConditionEquipmen(np.getValue());
				mCondition.addIntervalTime(mCondition.getDefaultDisplayIntervalTime());
				mAdapter.resetEuqipments(mCondition.getSelectedEquipments(), mCondition.getTimeList(), mCondition);
				mEquipmentDialog.dismiss();
			}

		});

	}

	/**
	 * Builds the action picker from the condition's selectable actions, showing each action's ctrl
	 * name at the same index as the action itself.
	 */
	private void createActionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		mActionDialog = builder.create();
		mActionDialog.show();
		mActionDialog.setContentView(R.layout.dialog_activity_remove_home_equipmet);
		mActionDialog.setCancelable(false);
		View view = mActionDialog.getWindow().getDecorView();
		final NumberPicker np = (NumberPicker) view.findViewById(R.id.numberPicker);
		Action[] action = mCondition.getCanSelectedAction();
		String[] actionName = new String[action.length];
		for (int i = 0; i < actionName.length; i++) {
			actionName[i] = action[i].getCtrlName();
		}
		np.setDisplayedValues(actionName);
		np.setFocusable(true);
		np.setFocusableInTouchMode(true);
		np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		np.addNumberPickerMove(true);
		np.setMinValue(0);
		np.setMaxValue(mCondition.getCanSelectedAction().length - 1);
		np.setValue(0);
		np.setInputViewInvisible();
		View viewCancle = view.findViewById(R.id.cancle);
		viewCancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActionDialog.dismiss();
			}
		});

		View viewCertain = view.findViewById(R.id.certain);
		viewCertain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The condition stores the picked action, and the action adapter, which reads from
				// the same condition, is refreshed.
				mCondition.updateAction(np.getValue());
				mActionAdapter.notifyDataSetChanged();
				mActionDialog.dismiss();
			}

		});

	}

	private void showActionDialog() {
		if (mActionDialog == null) {
			createActionDialog();
		} else {
			if (!mActionDialog.isShowing()) {
				mActionDialog.show();
			}
		}
	}

	private void showDayDialog() {
		if (mDayDialog == null) {
			createDayDialog();
		} else {
			mDayDialog.show();
		}
	}

	private void createDayDialog() {
		// The selected days are computed from the current day text only when the dialog is first
		// created; later confirms update mSelectedDays directly.
		mSelectedDays = mCondition.getSelectedWeekDay(mTextDay.getText().toString());
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		mDayDialog = builder.create();
		mDayDialog.show();
		mDayDialog.setContentView(R.layout.room_mode_athome_day_select);
		View view = mDayDialog.getWindow().getDecorView();
		ListView dayListView = (ListView) view.findViewById(R.id.dialog_listview);

		mDayListAdapter = new DayDialogListViewAdapter(mSelectedDays, getActivity());

		dayListView.setAdapter(mDayListAdapter);
		View view_cancle = view.findViewById(R.id.cancle);
		view_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mDayDialog.dismiss();
				// Cancel reverts the adapter's checkboxes to its selection from before the edit,
				// so the reused dialog does not keep unconfirmed ticks.
				mDayListAdapter.resetSelectedDays();
			}
		});
		View view_certain = view.findViewById(R.id.certain);
		view_certain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mDayDialog.dismiss();
				mSelectedDays = mDayListAdapter.getAllSelectedDays();
				updateDaysSelected(mSelectedDays);
			}

		});
	}

	/**
	 * The condition turns the day array into a string. A result of exactly seven characters is
	 * shown as the all_day label, and any other result is shown as it is; in both cases the raw
	 * string is stored in the condition.
	 */
	private void updateDaysSelected(int[] selectedDays) {

		String newSelectedDays = mCondition.updateDaysSelected(selectedDays);
		if (newSelectedDays.length() == 7) {
			mTextDay.setText(all_day);
			mCondition.setSelectedWeekDays(newSelectedDays);
		} else {
			mTextDay.setText(newSelectedDays);
			mCondition.setSelectedWeekDays(newSelectedDays);
		}

	}

	/**
	 * The progress dialog is created once and then only shown or hidden again by the two methods
	 * below.
	 */
	public void createProgressDialog() {
		mProgressDialog = new ProgressDialog(getActivity(), false);
		mProgressDialog.show();
	}

	@Override
	public void showProgressDialog() {
		if (mProgressDialog == null) {
			createProgressDialog();
		} else {
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}

		}
	}

	@Override
	public void dismissProgressDialog() {
		// Exceptions from dismissing, such as a window that is already gone, are ignored.
		try {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void showToast(String mes) {
		// A null message, such as an error code with no matching text, shows nothing.
		if (mes != null) {
			runInUi(mes);
		}
	}

	@Override
	public void showToast(int res) {
		// The string is looked up on the calling thread, and only the toast is posted to the UI
		// thread.
		runInUi(getString(res));
	}

	@Override
	public void onDeleteError(String errcode) {
		showToast("删除失败");
	}

	/**
	 * Clearing the id makes a later empty upload show the warning toast and not offer deletion
	 * again.
	 */
	@Override
	public void onDeleteSucess(String errcode) {
		mModeId = null;
		mCondition.setModeId(null);
		String gateId = mCameraEquipment.getUids();

		// The mode is removed from the shared manager under the gateway uid and mode name, and any
		// registered listener is then told about the change.
		HomeModeManager.getInsatance().removeHomeModeId(gateId, mModeName);
		HomeModeSwitch.OnChnageHomeModeListener chnageHomeModeListener = HomeModeManager.getInsatance().getChnageHomeModeListener();
		if (chnageHomeModeListener != null) {
			chnageHomeModeListener.onSucess(mCameraEquipment, mModeName);
		}

	}

	private void showChanageConditionModeDialog() {
		if (mChangeConditionModeDialog == null) {
			createChanageConditionModeDialog();
		} else {
			if (!mChangeConditionModeDialog.isShowing()) {
				mChangeConditionModeDialog.show();
			}
		}
	}

	/**
	 * Two options in the dialog: the first builds an OrConditionMode and the second an
	 * AndConditionMode, each passed to changeConditionMode.
	 */
	private void createChanageConditionModeDialog() {
		HDAlertDialogBuilder builder = new HDAlertDialogBuilder(getActivity());
		View view = (View) getActivity().getLayoutInflater().inflate(R.layout.listview_headview, null);
		builder.setView(view);
		TextView orConditonText = (TextView) view.findViewById(R.id.listview_headview_one);
		orConditonText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mChangeConditionModeDialog.dismiss();
				ConditionMode newConditionModenew = new OrConditionMode();
				changeConditionMode(newConditionModenew);
			}
		});

		TextView andConditonText = (TextView) view.findViewById(R.id.listview_headview_all);
		andConditonText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mChangeConditionModeDialog.dismiss();
				ConditionMode newConditionModenew = new AndConditionMode();
				changeConditionMode(newConditionModenew);
			}
		});

		builder.setNegativeButton(R.string.button_negative, null);
		mChangeConditionModeDialog = builder.create();
		mChangeConditionModeDialog.show();

	}

	/**
	 * The new mode takes its state from the current one, and only then replaces mCondition. The
	 * list adapter and the header text are then pointed at the new instance.
	 */
	private void changeConditionMode(ConditionMode newConditionMode) {

		if (newConditionMode != null) {
			ConditionMode currentConditionMode = mCondition;
			newConditionMode.changeConditionMode(currentConditionMode);
			mCondition = newConditionMode;
			mAdapter.resetEuqipments(mCondition.getSelectedEquipments(), mCondition.getTimeList(), mCondition);
			mChangeConditionModeText.setText(mCondition.getModeDescribe());

		}
	}

	/**
	 * Called when the number of selected equipments changes. The mode header is shown only for two
	 * or more. Moving up to exactly two switches to Or: 1 to 2 switches, while 3 to 2 keeps the
	 * current mode.
	 */
	@Override
	public void onEquipmentNumChanged(int length, int oldLength) {
		if (length < 2) {
			mChangeConditionModeText.setVisibility(View.GONE);
		} else {
			mChangeConditionModeText.setVisibility(View.VISIBLE);
		}
		if (length == 2 && oldLength < 2) {
			ConditionMode newConditionModenew = new OrConditionMode();
			changeConditionMode(newConditionModenew);
		}

	}

	/**
	 * Must be called with 0 or 1 before the fragment is created; onCreate reads it.
	 */
	public void setFlag(int flag) {
		this.flag = flag;
	}

	/**
	 * Must be called before onCreateView, since initView and the condition objects use this
	 * equipment.
	 */
	public void setCameraEquipmet(Equipment cameraEquipmet) {
		this.mCameraEquipment = cameraEquipmet;
	}
}
