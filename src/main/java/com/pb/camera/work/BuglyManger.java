/*
 * Lazily creates one shared instance that starts Bugly crash reporting for a context and tags
 * later reports with a user id.
 */
package com.pb.camera.work;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * 把崩溃日志，上传到bugly,方便定位
 */
public class BuglyManger {

	private static BuglyManger mBuglyManger = null;
	private static String TAG = "BuglyManger";

	public static BuglyManger getBuglyManger() {
		if (mBuglyManger == null) {
			mBuglyManger = new BuglyManger();
		}
		return mBuglyManger;
	}

	/**
	 * 初始化bugly
	 */
	public void initBugly(Context context) {
		CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false);
	}

	public void setBuglyUserId(String email) {
		// The email passed in becomes the Bugly user id attached to reports.
		CrashReport.setUserId(email);
	}

}
