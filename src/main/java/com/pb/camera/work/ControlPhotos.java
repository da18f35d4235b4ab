/*
 * Writes camera frames as JPEG files on external storage, and reads or deletes them again.
 * Snapshots go under the album root in a UID folder, then a date folder, with a hashed time as the
 * file name; position pictures go under the cradle root as uuid/num.jpg. Both save methods cast
 * their context to PlayCurrentViewActivity, keep it in a static field, write the file on a
 * TaskHelper task and post toasts back through that activity.
 */
package com.pb.camera.work;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.Toast;

import com.pb.camera.bean.Equipment;
import com.pb.camera.h264.PlayCurrentViewActivity;
import com.pb.camera.roommanager.GlobalRoomDeviceManager;
import com.pb.camera.utils.Encryption;
import com.pb.camera.utils.Logger;
import com.pb.camera.utils.TaskHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 1.摄像机照片:/iDrpengCamera/images/..../ 2.摄像机云台位置图片:/iDrpengCamera/imagesCradle/...../..
 */
public class ControlPhotos {
	private static String TAG = "ControlPhotos";

	private static String ALBUM_ROOT_PATH = Environment.getExternalStorageDirectory() + "/iDrpengCamera/images/";
	private static String CONTROL_CRADLE_PATH = Environment.getExternalStorageDirectory() + "/iDrpengCamera/imagesCradle/";
	/**
	 * Shared by all saves; the background task reads it when it runs, so a later call with another
	 * activity redirects the toast of an earlier one.
	 */
	private static PlayCurrentViewActivity playCurrentViewActivity;

	/**
	 * 当前播放拍照
	 * 
	 * @param saveBitmap
	 * @param UID
	 */
	public static void saveCurrentView(final Context context, final Bitmap saveBitmap, String UID) {
		// 获取当前设备别名
		SharedPreferences sharedPreferences = context.getSharedPreferences("spDeviceName", Context.MODE_PRIVATE);
		// Each camera whose id matches UID ignoring case has its alias stored in the spDeviceName
		// preferences under the UID as passed.
		for (Equipment equipment : GlobalRoomDeviceManager.getInstance().getmAllCameraDeivices()) {
			String uuid = equipment.getDids().toUpperCase();
			if (uuid.equalsIgnoreCase(UID)) {
				sharedPreferences.edit().putString(UID, equipment.getDalias()).commit();
			}
		}

		final String path = ALBUM_ROOT_PATH + UID + "/";
		playCurrentViewActivity = (PlayCurrentViewActivity) context;

		// 设置图片名称为当前系统时间------->名称为2016年06月29日HH:mm:ss.jpg md5加密图片名称
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss ");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);

		// 取时间的前11位 ---------2016年07月12日
		final String datePackageName = str.substring(0, 11);
		// The file name comes from the full timestamp to the second, so two shots in the same
		// second get the same name and the second overwrites the first.
		str = Encryption.MD5(str);
		final String md5 = str;
		TaskHelper.exec(new Runnable() {

			@Override
			public void run() {
				// 文件存放位置--------------->path1
				String path1 = path + datePackageName + "/";
				// The check only logs; saving goes ahead either way.
				if (!Environment.isExternalStorageEmulated()) {
					Logger.e(TAG, "external storage not emulated");
				}
				File dirFile = new File(path1);
				if (!dirFile.exists()) {
					dirFile.mkdirs();
				}
				File myCaptureFile = new File(path1 + md5 + ".jpg");
				BufferedOutputStream bos = null;
				try {
					bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
					// Quality 80 here; position pictures use 90.
					saveBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
					bos.flush();
					bos.close();
					playCurrentViewActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, "拍照成功", Toast.LENGTH_SHORT).show();
						}
					});

				} catch (IOException e) {
					if (bos != null) {
						try {
							bos.close();
						} catch (IOException ignored) {
						}
					}
					playCurrentViewActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, "拍照失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});

	}

	/**
	 * 获取相册所有子文件
	 * 
	 * @return
	 */
	public static File[] getAllChildPath() {
		// Returns null when the album root does not exist; listFiles itself returns null if the
		// directory cannot be read. The entries are the per-UID folders that saveCurrentView
		// creates, plus anything else placed there.
		File file = new File(ALBUM_ROOT_PATH);
		File childFile[] = null;
		if (file.exists()) {
			childFile = file.listFiles();
		}
		return childFile;
	}

	// ============================================================================ 下面是保存位置设置图片

	/**
	 * 保存设置真实位置的图片-----------> 保存位置
	 * 
	 * @param mContext
	 * @param mFramBitmap
	 * @param uuid
	 * @param num
	 */
	public static void saveCradleCurrentView(final Context mContext, final Bitmap mFramBitmap, String uuid, final int num) {
		final String path = CONTROL_CRADLE_PATH + uuid + "/";
		playCurrentViewActivity = (PlayCurrentViewActivity) mContext;

		TaskHelper.exec(new Runnable() {
			@Override
			public void run() {
				// 文件存放位置--------------->path1
				String path1 = path + "/";
				if (!Environment.isExternalStorageEmulated()) {
					Logger.e(TAG, "external storage not emulated");
				}
				File dirFile = new File(path1);
				if (!dirFile.exists()) {
					dirFile.mkdirs();
				}
				Logger.d(TAG, "保存路径" + path1);
				// num alone names the file, so saving the same num again replaces that position's
				// picture, the same file that deleteSureLoactionPicture and getSureLoactionPicture
				// use.
				File myCaptureFile = new File(path1 + num + ".jpg");
				BufferedOutputStream bos = null;
				try {
					bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
					mFramBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
					bos.flush();
					bos.close();
					playCurrentViewActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
						}
					});

				} catch (IOException e) {
					if (bos != null) {
						try {
							bos.close();
						} catch (IOException ignored) {
						}
					}
					playCurrentViewActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mContext, "保存位置图片失败", Toast.LENGTH_SHORT).show();
						}
					});
				} finally {
					// The bitmap is recycled on the worker thread whether or not the write
					// succeeded, so the caller must not draw or reuse it after this call.
					if (mFramBitmap != null && !mFramBitmap.isRecycled()) {
						mFramBitmap.recycle();
					}
				}
			}
		});

	}

	/**
	 * 删除指定的位置信息的图片
	 * 
	 * @param uuid
	 * @param num
	 */
	public static void deleteSureLoactionPicture(String uuid, int num) {
		String path = CONTROL_CRADLE_PATH + uuid + "/";
		String path1 = path + "/";
		if (!Environment.isExternalStorageEmulated()) {
			Logger.e(TAG, "external storage not emulated");
		}
		File dirFile = new File(path1);
		if (dirFile.exists()) { // 如果存在位置文件夹
			File myCaptureFile = new File(path1 + num + ".jpg");
			if (myCaptureFile.exists()) { // 如果存在这张图片
				myCaptureFile.delete();
			}
		}

	}

	/**
	 * 获取指定的图片
	 * 
	 * @param uuid
	 * @param num --图片名称
	 * @param childWidth
	 * @param childHeight
	 * @return
	 */
	public static Bitmap getSureLoactionPicture(String uuid, int num, int childWidth, int childHeight) {
		// Stays null when the folder or file is missing, or when BitmapFactory cannot decode the
		// file.
		Bitmap getBitmap = null;
		String path = CONTROL_CRADLE_PATH + uuid + "/";
		String path1 = path + "/";
		if (!Environment.isExternalStorageEmulated()) {
			Logger.e(TAG, "external storage not emulated");
		}
		Logger.d(TAG, "获取图片的路径" + path1);
		File dirFile = new File(path1);
		if (dirFile.exists()) {
			Logger.d(TAG, "获取图片2的路径" + path1);
			File myCaptureFile = new File(path1 + num + ".jpg");
			if (myCaptureFile.exists()) {// 如果存在此图片
				getBitmap = BitmapFactory.decodeFile(path1 + num + ".jpg");
			}
		}
		return getBitmap;
	}

	/**
	 * 删除当前UUID下面的所有位置信息
	 * 
	 * @param uuid
	 */
	public static void deleteCradleDirectory(String uuid) {
		String path = CONTROL_CRADLE_PATH + uuid + "/";
		String path1 = path + "/";
		File dirFile = new File(path1);
		if (dirFile.exists() && dirFile.isDirectory()) { // 真正位置文件夹存在
			// Only direct children are deleted; File.delete returns false for a non-empty
			// directory, so a nested folder with content survives and then keeps the uuid folder
			// as well.
			String[] children = dirFile.list();
			if (children.length <= 0) {
				dirFile.delete();
			} else {
				for (int i = 0; i < children.length; i++) {
					new File(dirFile, children[i]).delete();
				}
				dirFile.delete();
			}
		}
	}

}
