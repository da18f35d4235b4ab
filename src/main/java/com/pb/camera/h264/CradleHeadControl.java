/*
 * Drives a pan-tilt camera control panel with six preset slots, a reset button, a delete-marked
 * button, rotation gestures and cruise toggling. Each action becomes a GET request built by Url
 * and sent through HttpUtils. init must run first: it registers with the video view, caches the
 * views, measures the thumbnail size, restores saved thumbnails and only then attaches listeners.
 * Each slot keeps an int state (100 empty, 0 saved, 1 marked for deletion) that clicks and server
 * replies move between. Replies are parsed as JSON: errcode "0" applies the change on the UI
 * thread, "50017" and "-1" show toasts, and a shared progress dialog covers each request.
 */
package com.pb.camera.h264;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.pb.camera.R;
import com.pb.camera.utils.JsonUtil;
import com.pb.camera.utils.Logger;
import com.pb.camera.utils.Url;
import com.pb.camera.view.ProgressDialog;
import com.pb.camera.work.ControlPhotos;
import com.pb.camera.work.HttpException;
import com.pb.camera.work.HttpRequest;
import com.pb.camera.work.HttpUtils;
import com.pb.camera.work.RequestCallBack;
import com.pb.camera.work.ResponseInfo;

import java.util.ArrayList;
import java.util.Map;

/**
 * 作用：控制云台控制界面的设置；
 */
public class CradleHeadControl implements View.OnClickListener , VedioPlayView.CradleHeadCameraTouchModle{
	/**
	 * 联网工具类
	 */
	private HttpUtils httpUtils;
	/**
	 * 镜头复位布局
	 */
	private ImageView iv_replace_all;
	/**
	 * 删除所有位置图片布局
	 */
	private ImageView iv_delete_all;
	/**
	 * Latest video frame scaled to the thumbnail size in onClick; it is shown in a slot only when
	 * that slot is empty and a frame exists.
	 */
	private Bitmap showBitmap;
	/**
	 * 云台镜头视图点击模式
	 */
	private VedioPlayView mVedioPlayView;
	/**
	 * 加载的UI转轮
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Same object as context, cast in initView; used for runOnUiThread, findViewById and as the
	 * Toast context.
	 */
	private PlayCurrentViewActivity mActivity;
	private Context context;
	/**
	 * 删除位置的个数
	 */
	private int deleteLoctionNum;
	/**
	 * 删除的个数
	 */
	private int deletedNum;
	/**
	 * Log tag for every Logger call in this class.
	 */
	private String TAG = "CradleHeadControl";
	/**
	 * Device UID passed into every request URL and used as the key for the local thumbnail files
	 * handled by ControlPhotos.
	 */
	private String cradleHeadUID;
	/**
	 * 位置状态标记：100默认状态，0代表保存了图片及位置，1代表已经选择 
	 */
	private int cameraStateOne = 100;
	/**
	 * Slots two to six use the same encoding as cameraStateOne; each field is read and written
	 * only for its own slot number.
	 */
	private int cameraStateTow = 100;
	private int cameraStateThree = 100;
	private int cameraStateFour = 100;
	private int cameraStateFive = 100;
	private int cameraStateSix = 100;
	/**
	 * Passed unchanged as the device type argument to every Url builder call here.
	 */
	private String devType = "13";
	/**
	 * Container of slot one; its id is what onClick switches on to tell the slots apart.
	 */
	private View item_one;
	private ImageView iv_background_one;
	/**
	 * Deletion mark: shown while the slot is in state 1, hidden in states 0 and 100.
	 */
	private ImageView iv_select_tag_one;
	/**
	 * Numbered badge, given its drawable in initView; visible while the slot holds a preset or one
	 * is being requested.
	 */
	private ImageView iv_select_tag_select_one;
	private View item_tow;
	private ImageView iv_background_tow;
	private ImageView iv_select_tag_tow;
	private ImageView iv_select_tag_select_tow;
	private View item_three;
	private ImageView iv_background_three;
	private ImageView iv_select_tag_three;
	private ImageView iv_select_tag_select_three;
	private View item_four;
	private ImageView iv_background_four;
	private ImageView iv_select_tag_four;
	private ImageView iv_select_tag_select_four;
	private View item_five;
	private ImageView iv_background_five;
	private ImageView iv_select_tag_five;
	private ImageView iv_select_tag_select_five;
	private View item_six;
	private ImageView iv_background_six;
	private ImageView iv_select_tag_six;
	private ImageView iv_select_tag_select_six;
	/**
	 * Pixel size of the cradle_one drawable, set once in initItemBackground; frames are scaled to
	 * it and saved thumbnails are loaded at it.
	 */
	private int saveCradleBitmapWidth;
	private int saveCradleBitmapHeight;
	/**
	 *巡航状态：1为未巡航，可以转动；0为巡航中
	 */
	private int cruiseState = 1;
	
	/**
	 * 初始化值
	 */
	public void init(Context context , //Context 上下文
			ImageView iv_replace_all, //复位镜头
			ImageView iv_delete_all,  //删除所有标记位置
			ImageView iv_background_one, //第一个默认状态的背景图
			ImageView iv_select_tag_one,//第一个选中标记
			ImageView iv_select_tag_tow ,//第二个选中标记
			ImageView iv_background_three,//第三个默认状态的背景图
			ImageView iv_select_tag_three,//第三个选中标记
			ImageView iv_background_four ,//第四个默认状态的背景图
			ImageView iv_select_tag_four ,//第四个选中标记
			ImageView iv_background_five ,//第五个默认状态的背景图
			ImageView iv_select_tag_five ,//第五个选中标记
			ImageView iv_background_six ,//第六个默认状态的背景图
			ImageView iv_select_tag_six ,//第六个选中标记
			ImageView iv_background_tow,//第二个默认状态的背景图
			VedioPlayView vedioView, //vedioView，需要修改模式
			String UID){//uid，拿到指定的文件夹
		
		/*
		 * 设置云台镜头的操作模式
		 */
		this.mVedioPlayView = vedioView;
		// Touch gestures on the video view now come back through onCradleHeadCameraTouchModle.
		mVedioPlayView.setOnCradleHeadCameraTouchModle(this);
		
		this.cradleHeadUID = UID;
		httpUtils = new HttpUtils();
		// One dialog is shared by all requests, so concurrent requests show and dismiss the same
		// instance.
		mProgressDialog = new ProgressDialog(context, false);
		// Order matters: initView stores context and views that the next calls use, and
		// initItemBackground sets the thumbnail size that initItemImageLoaction needs before
		// loading files.
		initView(context, iv_replace_all, iv_delete_all, iv_background_one, iv_select_tag_one, iv_select_tag_tow,
				iv_background_three, iv_select_tag_three, iv_background_four, iv_select_tag_four, iv_background_five,
				iv_select_tag_five, iv_background_six, iv_select_tag_six , iv_background_tow);
		initItemBackground();
		initItemImageLoaction();
		// Listeners go on last, so no click can see a slot state before the saved thumbnails have
		// been restored.
		setOnclick();
	}
	
	/**
	 * 添加复位镜头操作；
	 * 添加删除指定位置标记操作；
	 */
	private void setOnclick() {
		// All six backgrounds share this class's onClick, which finds the slot from the parent
		// view's id.
		iv_background_one.setOnClickListener(this);
		iv_background_tow.setOnClickListener(this);
		iv_background_three.setOnClickListener(this);
		iv_background_four.setOnClickListener(this);
		iv_background_five.setOnClickListener(this);
		iv_background_six.setOnClickListener(this);
		iv_replace_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.d(TAG, "点击了复位摄像头");
				backToBegin();
			}
		});
		iv_delete_all.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Logger.d(TAG, "点击了删除指定位置标记");
				// Both counters restart on each press: deleteLoctionNum is the number of requests
				// sent, deletedNum counts the replies that come back.
				deleteLoctionNum = 0;
				deletedNum = 0; 
				ArrayList<Integer> list = new ArrayList<Integer>();
				list.add(cameraStateOne);
				list.add(cameraStateTow);
				list.add(cameraStateThree);
				list.add(cameraStateFour);
				list.add(cameraStateFive);
				list.add(cameraStateSix);
				Logger.d(TAG, "位置状态"+cameraStateOne+"k"+cameraStateTow+"k"+cameraStateThree+"k"+cameraStateFour+"k"+cameraStateFive+"k"+cameraStateSix);
				if(list.size()>0){
					// Counts the slots in state 1; for example, slots 2 and 5 marked gives
					// deleteLoctionNum 2.
					for			(int i = 0 ; i < list.size() ; i ++){
						if(list.get(i) == 1){
							deleteLoctionNum ++;
						}
					}
					
					Logger.d(TAG, "删除位置的个数"+deleteLoctionNum);
					// The dialog is shown only when at least one request will go out, because only
					// those replies dismiss it.
					if(deleteLoctionNum != 0){
						mProgressDialog.show();	
					}
					// One cancel request goes out for each marked slot; they run at the same time
					// and finish in any order.
					if(cameraStateOne == 1){
						httpDeleteLocationPicture(1);
					}
					if(cameraStateTow == 1){
						httpDeleteLocationPicture(2);
					}
					if(cameraStateThree == 1){
						httpDeleteLocationPicture(3);
					}
					if(cameraStateFour == 1){
						httpDeleteLocationPicture(4);
					}
					if(cameraStateFive == 1){
						httpDeleteLocationPicture(5);
					}
					if(cameraStateSix == 1){
						httpDeleteLocationPicture(6);
					}
					// Checked against the states as they were at press time, before any reply
					// arrives, so the UID's local folder is removed only when no slot held a
					// preset.
					if(cameraStateOne == 100 && cameraStateTow == 100 && cameraStateThree == 100 && cameraStateFour == 100 && cameraStateFive == 100 && cameraStateSix == 100){
						ControlPhotos.deleteCradleDirectory(cradleHeadUID);
					}
				} 
			}
		});
	}
	/**
	 * 控制摄像头删除某一个位置的图片
	 * @param deleteNum
	 */
	private void httpDeleteLocationPicture(final int deleteNum) {
		//取消预设摄像头位置
		String cradleHeadCameraPresettingBitUrl = Url.cradleHeadCameraPresettingBit(cradleHeadUID, devType, "" + deleteNum, "1");
		// Same URL builder as httpPresettingBit, with the slot number and a last argument of "1"
		// here versus "0" there.
		Logger.d(TAG, "取消预设摄像头位置的url"+cradleHeadCameraPresettingBitUrl);
		httpUtils.send(HttpRequest.HttpMethod.GET, cradleHeadCameraPresettingBitUrl, new RequestCallBack() {
			@Override
			public void onStart() {
			}
			@Override
			public void onLoading(long total, long current,boolean isUploading) {
			}
			@Override
			public void onSuccess(ResponseInfo responseInfo) {
				// An empty or "{}" body skips the errcode handling but still counts toward
				// deletedNum below.
				if(!TextUtils.isEmpty(responseInfo.result.toString()) && !"{}".equals(responseInfo.result.toString())){
					Map<String, Object> map = JsonUtil.parseJsonToMap(responseInfo.result.toString());
					Object errcode = map.get("errcode");
					// errcode is compared as its string form, so a numeric 0 from the JSON parser
					// still matches "0".
					String string = errcode.toString();
					switch (string){
						case "0":
							// On success the slot returns to empty: the local thumbnail is
							// deleted, the state becomes 100, the badge and mark are hidden, and
							// the image is cleared so the default background shows again.
							mActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									switch (deleteNum) {
									case 1:
										ControlPhotos.deleteSureLoactionPicture(cradleHeadUID, 1);
										cameraStateOne = 100;
										iv_select_tag_select_one.setVisibility(View.GONE);
										iv_select_tag_one.setVisibility(View.GONE);
										iv_background_one.setImageBitmap(null);
										break;
									case 2:
										ControlPhotos.deleteSureLoactionPicture(cradleHeadUID, 2);
										cameraStateTow = 100;
										iv_select_tag_select_tow.setVisibility(View.GONE);	
										iv_select_tag_tow.setVisibility(View.GONE);
										iv_background_tow.setImageBitmap(null);	
										break;
									case 3:
										ControlPhotos.deleteSureLoactionPicture(cradleHeadUID, 3);
										cameraStateThree = 100;
										iv_select_tag_select_three.setVisibility(View.GONE);	
										iv_select_tag_three.setVisibility(View.GONE);	
										iv_background_three.setImageBitmap(null);	
										break;
									case 4:
										ControlPhotos.deleteSureLoactionPicture(cradleHeadUID, 4);
										cameraStateFour = 100;
										iv_select_tag_select_four.setVisibility(View.GONE);		
										iv_select_tag_four.setVisibility(View.GONE);	
										iv_background_four.setImageBitmap(null);	
										break;
									case 5:
										ControlPhotos.deleteSureLoactionPicture(cradleHeadUID, 5);
										cameraStateFive = 100;
										iv_select_tag_select_five.setVisibility(View.GONE);	
										iv_select_tag_five.setVisibility(View.GONE);	
										iv_background_five.setImageBitmap(null);	
										break;
									case 6:
										ControlPhotos.deleteSureLoactionPicture(cradleHeadUID, 6);
										cameraStateSix = 100;
										iv_select_tag_select_six.setVisibility(View.GONE);
										iv_select_tag_six.setVisibility(View.GONE);	
										iv_background_six.setImageBitmap(null);			
										break;
									}
								}
							});
							break;
					// Codes other than "0" only show a toast, and the slot stays in state 1; any
					// code not listed is ignored.
					case "50017":		
						mActivity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(mActivity, context.getString(R.string.net_work_failed),Toast.LENGTH_LONG).show();
								}
							});							
						break;
					case "-1":		
						mActivity.runOnUiThread(new Runnable() {				
								@Override
								public void run() {								
									Toast.makeText(mActivity, context.getString(R.string.system_busy),Toast.LENGTH_LONG).show();							
								}						
							});
						break;
					}
				}
				
				// Every reply counts, whatever its errcode, so the dialog closes once all requests
				// are answered; with two marked slots, the second reply dismisses it.
				deletedNum ++;
				Logger.d(TAG, "删除后的个数成功"+deletedNum);
				if(deleteLoctionNum == deletedNum){
					if(mProgressDialog.isShowing()){
						mProgressDialog.dismiss();
					}
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mActivity, context.getString(R.string.net_error), Toast.LENGTH_LONG).show();
					}
				}); 
				// Failures count too, so one failed request cannot leave the dialog open; the slot
				// stays marked for another try.
				deletedNum ++;
				Logger.d(TAG, "删除后的个数失败"+deletedNum);
				if(deleteLoctionNum == deletedNum){
					if(mProgressDialog.isShowing()){
						mProgressDialog.dismiss();
					}
				}
			}
		});
	}
	/**
	 * 摄像头复位
	 */
	private void backToBegin() {
		// Reset uses the same generic sender as rotation; only the URL differs.
		String cradleHeadCameraRestorationUrl = Url.cradleHeadCameraRestoration(cradleHeadUID, devType);
		Logger.d(TAG, "摄像头复位的url"+cradleHeadCameraRestorationUrl);
		httpUtilsControlCradleCamera(cradleHeadCameraRestorationUrl);
	}

	/**
	 * 从xml布局文件获取各个布局控件
	 * @param context
	 * @param iv_replace_all
	 * @param iv_delete_all
	 * @param iv_background_one
	 * @param iv_select_tag_one
	 * @param iv_select_tag_tow
	 * @param iv_background_three
	 * @param iv_select_tag_three
	 * @param iv_background_four
	 * @param iv_select_tag_four
	 * @param iv_background_five
	 * @param iv_select_tag_five
	 * @param iv_background_six
	 * @param iv_select_tag_six
	 * @param iv_background_tow
	 */
	private void initView(Context context, 
			ImageView iv_replace_all, //复位镜头
			ImageView iv_delete_all,  //删除所有标记位置
			ImageView iv_background_one, //第一个默认状态的背景图
			ImageView iv_select_tag_one,//第一个选中标记
			ImageView iv_select_tag_tow ,//第二个选中标记
			ImageView iv_background_three,//第三个默认状态的背景图
			ImageView iv_select_tag_three,//第三个选中标记
			ImageView iv_background_four ,//第四个默认状态的背景图
			ImageView iv_select_tag_four ,//第四个选中标记
			ImageView iv_background_five ,//第五个默认状态的背景图
			ImageView iv_select_tag_five ,//第五个选中标记
			ImageView iv_background_six ,//第六个默认状态的背景图
			ImageView iv_select_tag_six,//第六个选中标记
			ImageView iv_background_tow) {//第2个背景图
		this.context = context;
		// Throws ClassCastException unless the context is a PlayCurrentViewActivity; runOnUiThread
		// and findViewById depend on this cast.
		mActivity = (PlayCurrentViewActivity) context;
		this.iv_replace_all = iv_replace_all;
		this.iv_delete_all = iv_delete_all;
		
		//第一个布局
		this.iv_background_one = iv_background_one;
		this.iv_select_tag_one = iv_select_tag_one;
		
		//第二个布局
		this.iv_background_tow = iv_background_tow;
		this.iv_select_tag_tow = iv_select_tag_tow;
		
		//第三个布局
		this.iv_background_three = iv_background_three;
		this.iv_select_tag_three = iv_select_tag_three;
		
		//第四个布局
		this.iv_background_four = iv_background_four;
		this.iv_select_tag_four = iv_select_tag_four;
		
		//第五个布局
		this.iv_background_five = iv_background_five;
		this.iv_select_tag_five = iv_select_tag_five;
		
		//第六个布局
		this.iv_background_six = iv_background_six;
		this.iv_select_tag_six = iv_select_tag_six;
		
		// The item containers come from the activity's layout, not from the passed views.
		item_one = mActivity.findViewById(R.id.item_one);
		item_tow = mActivity.findViewById(R.id.item_tow);
		item_three = mActivity.findViewById(R.id.item_three);
		item_four = mActivity.findViewById(R.id.item_four);
		item_five =  mActivity.findViewById(R.id.item_five);
		item_six = mActivity.findViewById(R.id.item_six);
		
		// Every item has a child with the same id iv_select_tag_select, so each lookup must be
		// made inside its own item to get the right badge.
		iv_select_tag_select_one = (ImageView) item_one.findViewById(R.id.iv_select_tag_select);
		iv_select_tag_select_tow = (ImageView) item_tow.findViewById(R.id.iv_select_tag_select);
		iv_select_tag_select_three = (ImageView) item_three.findViewById(R.id.iv_select_tag_select);
		iv_select_tag_select_four = (ImageView) item_four.findViewById(R.id.iv_select_tag_select);
		iv_select_tag_select_five = (ImageView) item_five.findViewById(R.id.iv_select_tag_select);
		iv_select_tag_select_six = (ImageView) item_six.findViewById(R.id.iv_select_tag_select);
		
		//标注为不同的标记图片
		iv_select_tag_select_one.setImageResource(R.drawable.cradle_pic_one);
		iv_select_tag_select_tow.setImageResource(R.drawable.cradle_pic_tow);
		iv_select_tag_select_three.setImageResource(R.drawable.cradle_pic_three);
		iv_select_tag_select_four.setImageResource(R.drawable.cradle_pic_four);
		iv_select_tag_select_five.setImageResource(R.drawable.cradle_pic_five);
		iv_select_tag_select_six.setImageResource(R.drawable.cradle_pic_six);
		
	}
	
	
	/**
	 * 初始化布局背景图为默认状态;
	 * 以默认背景图的宽和高作为保存图片的宽和高
	 */
	private void initItemBackground() {
		// Defaults are set as backgrounds, so a thumbnail set with setImageBitmap draws over them,
		// and setImageBitmap(null) shows the default again.
		iv_background_one.setBackgroundResource(R.drawable.cradle_one);
		iv_background_tow.setBackgroundResource(R.drawable.cradle_tow);
		iv_background_three.setBackgroundResource(R.drawable.cradle_three);
		iv_background_four.setBackgroundResource(R.drawable.cradle_four);
		iv_background_five.setBackgroundResource(R.drawable.cradle_five);
		iv_background_six.setBackgroundResource(R.drawable.cradle_six);
		// Only cradle_one is decoded; its size is used for all six slots, and the bitmap is
		// recycled as soon as the size is read.
		Bitmap decodeResource = BitmapFactory.decodeResource(context.getResources(), R.drawable.cradle_one);
		saveCradleBitmapWidth = decodeResource.getWidth();
		saveCradleBitmapHeight = decodeResource.getHeight();
		decodeResource.recycle();
		
		Logger.d(TAG, "云台保存图片的宽"+saveCradleBitmapWidth+"高"+saveCradleBitmapHeight);
	
		
	}
	
	
	/**
	 * 获取保存的图片，替换布局背景图；
	 * 对状态进行重新的赋值；
	 */
	private void initItemImageLoaction() {
		Bitmap bitmap = null;
		// Slots 1 to 6 are queried in turn; a thumbnail found marks the slot saved (state 0) and
		// shows it with its badge, and a missing one leaves the slot at 100.
		for(int i = 0 ; i < 6 ; i++){
			bitmap = ControlPhotos.getSureLoactionPicture(cradleHeadUID, i+1, saveCradleBitmapWidth, saveCradleBitmapHeight);
			Logger.d(TAG, "获取到的缩略图"+bitmap);
			if(bitmap != null){
				switch (i) {
				case 0:
					cameraStateOne = 0;
					iv_background_one.setImageBitmap(bitmap);
					iv_select_tag_select_one.setVisibility(View.VISIBLE);
					break;
				case 1:
					cameraStateTow = 0;
					iv_background_tow.setImageBitmap(bitmap);
					iv_select_tag_select_tow.setVisibility(View.VISIBLE);
					break;
				case 2:
					cameraStateThree = 0;
					iv_background_three.setImageBitmap(bitmap);
					iv_select_tag_select_three.setVisibility(View.VISIBLE);
					break;
				case 3:
					cameraStateFour = 0;
					iv_background_four.setImageBitmap(bitmap);
					iv_select_tag_select_four.setVisibility(View.VISIBLE);
					break;
				case 4:
					cameraStateFive = 0;
					iv_background_five.setImageBitmap(bitmap);
					iv_select_tag_select_five.setVisibility(View.VISIBLE);
					break;
				case 5:
					cameraStateSix = 0;
					iv_background_six.setImageBitmap(bitmap);
					iv_select_tag_select_six.setVisibility(View.VISIBLE);
					break;
				}
			}
		}
		if(bitmap != null){
			if(bitmap.isRecycled()){
				bitmap.recycle();
			}
		}
		Logger.d(TAG, "图片的初始状态"+cameraStateOne+cameraStateTow+cameraStateThree+cameraStateFour+cameraStateFive+cameraStateSix);
	}

	@Override
	public void onClick(View v) {
		// The frame is taken and scaled before the slot is known; when there is no frame,
		// showBitmap keeps its old value but is not used in any branch.
		Bitmap mFramBitmap = mVedioPlayView.getmFramBitmap();
		if(mFramBitmap != null){
			showBitmap = Bitmap.createScaledBitmap(mFramBitmap, saveCradleBitmapWidth, saveCradleBitmapHeight, false);
		}
		// The slot is chosen by the parent's id, and the inner check keeps only clicks on the view
		// with id iv_background.
		ViewGroup vg = (ViewGroup) v.getParent();
		switch (vg.getId()) {
		case R.id.item_one:
			if(v.getId() == R.id.iv_background){
				//点击位置1
				if(cameraStateOne == 100){
					//保存预约位置图片1
					if(null != mFramBitmap){
						
						
						iv_background_one.setImageBitmap(showBitmap);
					}
					// The badge appears before the server answers; setPresettingFail hides it
					// again if the preset is refused. The state stays 100 until success, so a
					// second click during the request sends another preset.
					iv_select_tag_select_one.setVisibility(View.VISIBLE);
					httpPresettingBit(1);
				}else if(cameraStateOne == 0){
					// A saved slot toggles between saved and marked: state 0 goes to 1 and shows
					// the mark, and a click in state 1 goes back to 0.
					iv_select_tag_one.setVisibility(View.VISIBLE);
					cameraStateOne = 1;
				}else{
					iv_select_tag_one.setVisibility(View.GONE);
					cameraStateOne = 0;
				}
			}
			
			break;
		case R.id.item_tow:
			// Slot two follows the same three-way rule as slot one: 100 requests a preset, 0 marks
			// it, 1 unmarks it.
			if(v.getId() == R.id.iv_background){
				//点击位置2
				if(cameraStateTow == 100){
					//保存预约位置图片2
					if(null != mFramBitmap){
						iv_background_tow.setImageBitmap(showBitmap);
					}
					iv_select_tag_select_tow.setVisibility(View.VISIBLE);
					
					httpPresettingBit(2);
					
				}else if(cameraStateTow == 0){
					iv_select_tag_tow.setVisibility(View.VISIBLE);
					cameraStateTow = 1;
				}else{
					iv_select_tag_tow.setVisibility(View.GONE);
					cameraStateTow = 0;
				}
			}
			break;
		case R.id.item_three:
			// Slot three, same rule; the nested null check repeats the outer one.
			if(v.getId() == R.id.iv_background){
				//点击位置3
				if(cameraStateThree == 100){
					//保存预约位置图片3
					if(null != mFramBitmap){
						
						if(null != mFramBitmap){
							iv_background_three.setImageBitmap(showBitmap);
					
						}
					}
					iv_select_tag_select_three.setVisibility(View.VISIBLE);
					httpPresettingBit(3);
				}else if(cameraStateThree == 0){
					iv_select_tag_three.setVisibility(View.VISIBLE);
					cameraStateThree = 1;
				}else{
					iv_select_tag_three.setVisibility(View.GONE);
					cameraStateThree = 0;
				}
				
			}		
			break;
		case R.id.item_four:
			// Slot four, same three-way rule as slot one.
			if(v.getId() == R.id.iv_background){
				//点击位置4
				if(cameraStateFour == 100){
					//保存预约位置图片4
					if(null != mFramBitmap){
						
						iv_background_four.setImageBitmap(showBitmap);
						
					
					}
					iv_select_tag_select_four.setVisibility(View.VISIBLE);
					httpPresettingBit(4);
				}else if(cameraStateFour == 0){
					iv_select_tag_four.setVisibility(View.VISIBLE);
					cameraStateFour = 1;
				}else{
					iv_select_tag_four.setVisibility(View.GONE);
					cameraStateFour = 0;
				}
				
			}
			
			Logger.d(TAG, "图片4点击过后的状态"+cameraStateFour);
			break;
		case R.id.item_five:
			// Slot five, same three-way rule as slot one.
			if(v.getId() == R.id.iv_background){
				//点击位置5
				if(cameraStateFive == 100){
					//保存预约位置图片5
					if(null != mFramBitmap){
						iv_background_five.setImageBitmap(showBitmap);
					}
					iv_select_tag_select_five.setVisibility(View.VISIBLE);
					httpPresettingBit(5);
				}else if(cameraStateFive == 0){
					iv_select_tag_five.setVisibility(View.VISIBLE);
					cameraStateFive = 1;
				}else{
					iv_select_tag_five.setVisibility(View.GONE);
					cameraStateFive = 0;
				}
				
			}
			
			Logger.d(TAG, "图片5点击过后的状态"+cameraStateFive);
			break;
		case R.id.item_six:
			// Slot six, same three-way rule as slot one.
			if(v.getId() == R.id.iv_background){
				//点击位置6
				if(cameraStateSix == 100){
					//保存预约位置图片6
					
					if(null != mFramBitmap){
						
						iv_background_six.setImageBitmap(showBitmap);
							
					}
					iv_select_tag_select_six.setVisibility(View.VISIBLE);
					httpPresettingBit(6);
				}else if(cameraStateSix == 0){
					iv_select_tag_six.setVisibility(View.VISIBLE);
					cameraStateSix = 1;
				}else{
					iv_select_tag_six.setVisibility(View.GONE);
					cameraStateSix = 0;
				}
				
			
			}
			Logger.d(TAG, "图片6点击过后的状态"+cameraStateSix);
			break;
		default:
			break;
		}
	}
	/**
	 * 对预设摄像头的位置操作；成功与否都操以后需要做相应的处理；
	 * @param setNum
	 */
	private void httpPresettingBit(final int setNum) {
		// Shown for each preset request and dismissed in either callback below.
		mProgressDialog.show();		
		// Last argument "0" sets the preset at the camera's current position for this slot number.
		String cradleHeadCameraPresettingBitUrl = Url.cradleHeadCameraPresettingBit(cradleHeadUID, devType, "" + setNum, "0");
		Logger.d(TAG, "预设设想头位置的url"+cradleHeadCameraPresettingBitUrl);
		httpUtils.send(HttpRequest.HttpMethod.GET, cradleHeadCameraPresettingBitUrl, new RequestCallBack() {
			@Override
			public void onStart() {
			}
			@Override
			public void onLoading(long total, long current,boolean isUploading) {
			}
			@Override
			public void onSuccess(ResponseInfo responseInfo) {
				if(!TextUtils.isEmpty(responseInfo.result.toString()) && !"{}".equals(responseInfo.result.toString())){
					Map<String, Object> map = JsonUtil.parseJsonToMap(responseInfo.result.toString());
					Object errcode = map.get("errcode");
					String string = errcode.toString();
					switch (string){
						case "0":
							// Only after the server confirms does the video view save the
							// thumbnail and the state move to 0, so a refused preset leaves no
							// file, and the slot loads as empty next time.
							mActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									switch (setNum) {
									case 1:
										mVedioPlayView.saveCradleCurrentView(cradleHeadUID, 1);
										iv_select_tag_one.setVisibility(View.GONE);	
										cameraStateOne = 0;
										break;
									case 2:
										mVedioPlayView.saveCradleCurrentView(cradleHeadUID, 2);
										iv_select_tag_tow.setVisibility(View.GONE);
										cameraStateTow = 0;
										break;
									case 3:
										mVedioPlayView.saveCradleCurrentView(cradleHeadUID, 3);
										iv_select_tag_three.setVisibility(View.GONE);		
										cameraStateThree = 0;
										break;
									case 4:
										mVedioPlayView.saveCradleCurrentView(cradleHeadUID, 4);
										iv_select_tag_four.setVisibility(View.GONE);			
										cameraStateFour = 0;
										break;
									case 5:
										mVedioPlayView.saveCradleCurrentView(cradleHeadUID, 5);
										iv_select_tag_five.setVisibility(View.GONE);				
										cameraStateFive= 0;
										break;
									case 6:
										mVedioPlayView.saveCradleCurrentView(cradleHeadUID, 6);
										iv_select_tag_six.setVisibility(View.GONE);		
										cameraStateSix= 0;
										break;
									}
								}
							});
							break;
						case "50017":		
							mActivity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										Toast.makeText(mActivity, context.getString(R.string.net_work_failed),Toast.LENGTH_LONG).show();
										// The shown image and badge are reverted; the state needs
										// no change because it never left 100.
										setPresettingFail(setNum);
									}
								});							
							break;
						case "-1":		
							mActivity.runOnUiThread(new Runnable() {				
									@Override
									public void run() {								
										setPresettingFail(setNum);
										Toast.makeText(mActivity, context.getString(R.string.system_busy),Toast.LENGTH_LONG).show();							
									}						
								});
							break;
					}
				}
				// Reached for every successful HTTP reply, whatever its errcode, and runs on the
				// callback's thread, not through runOnUiThread.
				if(mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A transport failure reverts the slot's visuals and closes the dialog,
						// all on the UI thread.
						setPresettingFail(setNum);
						Toast.makeText(mActivity, context.getString(R.string.net_error), Toast.LENGTH_LONG).show();
						if(mProgressDialog.isShowing()){
							mProgressDialog.dismiss();
						}
					}
				}); 
			}
		});
	}
	
	/**
	 * 预设摄像头失败时相应布局的恢复状态;
	 * @param setNum
	 */
	private void setPresettingFail(int setNum) {

		// Only the visuals are undone: the thumbnail image is cleared and the numbered badge
		// hidden; the slot's state is left as is.
		switch (setNum) {
		case 1:
			iv_background_one.setImageBitmap(null);
			iv_select_tag_select_one.setVisibility(View.GONE);
			break;
		case 2:
			iv_background_tow.setImageBitmap(null);
			iv_select_tag_select_tow.setVisibility(View.GONE);
			break;
		case 3:
			iv_background_three.setImageBitmap(null);
			iv_select_tag_select_three.setVisibility(View.GONE);
			break;
		case 4:
			iv_background_four.setImageBitmap(null);
			iv_select_tag_select_four.setVisibility(View.GONE);
			break;
		case 5:
			iv_background_five.setImageBitmap(null);
			iv_select_tag_select_five.setVisibility(View.GONE);
			break;
		case 6:
			iv_background_six.setImageBitmap(null);
			iv_select_tag_select_six.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onCradleHeadCameraTouchModle(int touchModle) {
		// Modes 0 and 1 send their own number as the rotate direction, mode 2 toggles cruise, and
		// any other value is ignored.
		switch (touchModle) {
		//上下转动模式
		case 0:
			rotateCamera("" + touchModle);
			break;
		//左右转动模式
		case 1:
			rotateCamera("" + touchModle);
			break;
			//巡航转动模式
		case 2:
			criuseCamera();
			break;
		}
	}
	/**
	 * 巡航转动
	 */
	private void criuseCamera() {
		mProgressDialog.show();
		String cradleHeadCameraCruiseUrl;
		// Idle (1) sends "0" to start cruising and cruising (0) sends "1" to stop; for example,
		// starting at 1 sends "0", and after success the state is 0, so the next request sends
		// "1".
		if(cruiseState == 1){
			 cradleHeadCameraCruiseUrl = Url.cradleHeadCameraCruise(cradleHeadUID, devType, "0");
		}else{
			 cradleHeadCameraCruiseUrl = Url.cradleHeadCameraCruise(cradleHeadUID, devType, "1");
		}
		Logger.d(TAG, "巡航命令的url"+cradleHeadCameraCruiseUrl);
		httpUtils.send(HttpRequest.HttpMethod.GET, cradleHeadCameraCruiseUrl, new RequestCallBack() {
			@Override
			public void onStart() {
			}
			@Override
			public void onLoading(long total, long current,boolean isUploading) {
			}
			@Override
			public void onSuccess(ResponseInfo responseInfo) {
				if(!TextUtils.isEmpty(responseInfo.result.toString()) && !"{}".equals(responseInfo.result.toString())){
					Map<String, Object> map = JsonUtil.parseJsonToMap(responseInfo.result.toString());
					Object errcode = map.get("errcode");
					String string = errcode.toString();
					switch (string){
						case "0":
							// The state flips only on errcode "0", so a refused or failed command
							// leaves it unchanged and the same command is sent next time; the flip
							// runs on the callback's thread.
							if(cruiseState == 1){
								cruiseState = 0;
							}else{
								cruiseState = 1;
							}
							Logger.d(TAG, "巡航命令发送成功");
							break;
					case "50017":		
						mActivity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(mActivity, context.getString(R.string.net_work_failed),Toast.LENGTH_LONG).show();
								}
							});							
						break;
					case "-1":		
						mActivity.runOnUiThread(new Runnable() {				
								@Override
								public void run() {								
									Toast.makeText(mActivity, context.getString(R.string.system_busy),Toast.LENGTH_LONG).show();							
								}						
							});
						break;
					}
				}
				if(mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				}
			
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mActivity, context.getString(R.string.net_error), Toast.LENGTH_LONG).show();
						if(mProgressDialog.isShowing()){
							mProgressDialog.dismiss();
						}
					}
				}); 
			}
		});
	}

	/**
	 * 摄像头上下左右的转动
	 * @param rotateDirection
	 */
	private void rotateCamera(String rotateDirection) {
		// Rotation is allowed only while not cruising; otherwise no request is sent and a toast
		// explains why.
		if(cruiseState == 1){
			String cradleHeadCameraRotateUrl = Url.cradleHeadCameraRotate(cradleHeadUID, devType, rotateDirection);
			Logger.d(TAG, "摄像头旋转的url"+cradleHeadCameraRotateUrl);
			httpUtilsControlCradleCamera(cradleHeadCameraRotateUrl);
		}else{
			Toast.makeText(mActivity, context.getString(R.string.cradle_camera_iscruising),Toast.LENGTH_LONG).show();
		}
		
	}
	/**
	 * 联网控制摄像头操作
	 * @param cradleHeadCameraRestorationUrl
	 */
	private void httpUtilsControlCradleCamera(String cradleHeadCameraRestorationUrl) {
		// Shared by reset and rotation: it shows the dialog, logs success only, toasts on the
		// known error codes and on failure, and dismisses the dialog in every path.
		mProgressDialog.show();
		httpUtils.send(HttpRequest.HttpMethod.GET, cradleHeadCameraRestorationUrl, new RequestCallBack() {
			@Override
			public void onStart() {
			}
			@Override
			public void onLoading(long total, long current,boolean isUploading) {
			}
			@Override
			public void onSuccess(ResponseInfo responseInfo) {
				if(!TextUtils.isEmpty(responseInfo.result.toString()) && !"{}".equals(responseInfo.result.toString())){
					Map<String, Object> map = JsonUtil.parseJsonToMap(responseInfo.result.toString());
					Object errcode = map.get("errcode");
					String string = errcode.toString();
					switch (string){
						case "0":
							Logger.d(TAG, "转动摄像头成功");
							break;
					case "50017":		
						mActivity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(mActivity, context.getString(R.string.net_work_failed),Toast.LENGTH_LONG).show();
								}
							});							
						break;
					case "-1":		
						mActivity.runOnUiThread(new Runnable() {				
								@Override
								public void run() {								
									Toast.makeText(mActivity, context.getString(R.string.system_busy),Toast.LENGTH_LONG).show();							
								}						
							});
						break;
					}
				}
				if(mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				}
			
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mActivity, context.getString(R.string.net_error), Toast.LENGTH_LONG).show();
						if(mProgressDialog.isShowing()){
							mProgressDialog.dismiss();
						}
					}
				}); 
			}
		});
	}

	
}
