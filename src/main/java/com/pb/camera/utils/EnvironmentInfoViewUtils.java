/*
 * Keeps one shared instance that holds the latest environment reading and a refresh listener, and
 * fills a fixed layout with that reading. setEnvironmentData must be called before
 * getEnvironmentView or updateInfoDisplay, because both read its fields without a null check. The
 * listener is only stored and returned here; nothing in this class invokes it.
 */
package com.pb.camera.utils;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.pb.camera.R;
import com.pb.camera.bean.EnvironmentData;

public class EnvironmentInfoViewUtils {

	private OnRefreshEquipmentInfoListener refreshEquipmentInfoListener;
	private EnvironmentData mEnvironmentData;
	private static EnvironmentInfoViewUtils mUtils;

	private EnvironmentInfoViewUtils() {
	}

	/**
	 * The instance is created on the first call and reused afterwards, with no locking around the
	 * null check.
	 */
	public static EnvironmentInfoViewUtils getInstance() {
		if (mUtils == null) {
			mUtils = new EnvironmentInfoViewUtils();
		}
		return mUtils;
	}

	public void setEnvironmentData(EnvironmentData environmentData) {
		mEnvironmentData = environmentData;
	}

	public EnvironmentData getEnvironmentData() {
		return mEnvironmentData;
	}

	public void setRefreshEquipmentInfoListener(OnRefreshEquipmentInfoListener refreshEquipmentInfoListener) {
		this.refreshEquipmentInfoListener = refreshEquipmentInfoListener;
	}

	public OnRefreshEquipmentInfoListener getRefreshEquipmentInfoListener() {
		return refreshEquipmentInfoListener;
	}

	public interface OnRefreshEquipmentInfoListener {
		void onRefresh(EnvironmentData environmentData);
	}

	public View getEnvironmentView(Activity activity) {
		// Inflating with a null parent means the root's layout params are not applied until the
		// caller adds the view to a container.
		View view = activity.getLayoutInflater().inflate(R.layout.equipment_info_view, null);
		updateInfoDisplay(view);
		return view;
	}

	public void updateInfoDisplay(View displayView) {
		TextView textViewPm = (TextView) displayView.findViewById(R.id.equipment_pm);
		TextView textViewTmp = (TextView) displayView.findViewById(R.id.environment_tmp);
		TextView textViewShine = (TextView) displayView.findViewById(R.id.equipment_shine);
		TextView textViewHum = (TextView) displayView.findViewById(R.id.equipment_hum);
		TextView textView1Voc = (TextView) displayView.findViewById(R.id.equipment_voc);

		// Each value goes through getIntString, so "23.7" shows as 23; PM, temperature and
		// humidity also get a band colour, while the VOC and light text colours are left
		// unchanged.
		textViewPm.setText(EnvironemntDataUtils.getIntString(mEnvironmentData.val_pm));
		textViewPm.setTextColor(EnvironemntDataUtils.getPmColor(mEnvironmentData.val_pm));
		textView1Voc.setText(EnvironemntDataUtils.getIntString(mEnvironmentData.val_voc));
		textViewShine.setText(EnvironemntDataUtils.getIntString(mEnvironmentData.val_lit));
		textViewTmp.setText(EnvironemntDataUtils.getIntString(mEnvironmentData.val_tmp));
		textViewTmp.setTextColor(EnvironemntDataUtils.getTmpColor(mEnvironmentData.val_tmp));
		textViewHum.setText(EnvironemntDataUtils.getIntString(mEnvironmentData.val_hum));
		textViewHum.setTextColor(EnvironemntDataUtils.getHumColor(mEnvironmentData.val_hum));
	}

}
