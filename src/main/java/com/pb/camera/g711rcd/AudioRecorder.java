/*
 * Captures microphone PCM and runs the talk-to-camera session: it opens a speaking channel on the
 * camera, streams recorded audio into AudioEncoder and tears the session down. startRecording
 * sizes the buffer and prepares the AudioRecord. startRecordThread then runs run(), which opens
 * the channel through avServStartMy, starts the encoder with the opened index and reads chunks
 * until stopRecording clears isRecording. stopRecording also clears isStartingRecocdIndex to end
 * the open loop, and when no channel was opened it schedules the close calls itself. Both
 * listeners must be set before run() or stopRecording, since they are called without null checks.
 */
package com.pb.camera.g711rcd;

import android.content.Context;
import android.media.AudioRecord;
import android.util.Log;

import com.pb.camera.R;
import com.pb.camera.g711.AudioConfig;
import com.pb.camera.h264.VedioPlayView;
import com.pb.camera.utils.Logger;
import com.pb.camera.utils.TaskHelper;
import com.pb.camera.work.ControlTask;
import com.tutk.IOTC.AVAPIs;

public class AudioRecorder implements Runnable {

	/**
	 * At 8000 Hz with 2 bytes per sample, this is 320 samples, or 40 ms of audio per read.
	 */
	private static final int BUFFER_FRAME_SIZE = 640;
	/**
	 * 录制器
	 */
	private AudioRecord audioRecord;
	/**
	 * 录制的buffer大小
	 */
	private int audioBufSize = 0;
	private byte[] samples;
	/**
	 * 真正得读取大小
	 */
	private int bufferRead = 0;
	/**
	 * 每次读取的时候的大小
	 */
	private int bufferSize = 0;
	String LOG = "Recorder ";
	/**
	 * 是否还处于录音的状态
	 */
	public boolean isRecording = false;
	public boolean isStartingRecocdIndex = true;
	/**
	 * 可用的recodeindex
	 */
	private int avUseIndex = -1;
	/**
	 * recode 所需的index
	 */
	private int avIndex = -1;
	/**
	 * 成功的sid
	 */
	private int successSid = -1;
	/**
	 * 是否开启对讲通道的提示
	 */
	private TalkToCamera talkToCamera;
	private boolean isOpenedTalk = false;
	private int avSendStopResult = 1;
	private TalkToCameraFail talkToCameraFail;
	private Context context;
	private VedioPlayView mVedioPlayView;

	public AudioRecorder(int avIndex, int successSid, Context context, VedioPlayView mVedioPlayView) {
		this.avIndex = avIndex;
		this.successSid = successSid;
		this.context = context;
		this.mVedioPlayView = mVedioPlayView;
	}

	public void startRecording() {
		// 单次读取的采集数据大小640
		bufferSize = BUFFER_FRAME_SIZE;
		// 获取音频采集的最小缓冲区大小
		audioBufSize = AudioRecord.getMinBufferSize(AudioConfig.SAMPLERATE, AudioConfig.RECORDER_CHANNEL_CONFIG,
				AudioConfig.AUDIO_FORMAT);
		Logger.d("获取到的数据长度", audioBufSize + "数据的长度");
		// On ERROR_BAD_VALUE, no buffer or recorder is created and isRecording stays false.
		if (audioBufSize == AudioRecord.ERROR_BAD_VALUE)
			Log.e(LOG, "audioBufSize error");
		else {
			samples = new byte[audioBufSize];
			// A released AudioRecord reports STATE_UNINITIALIZED, so a recorder freed by an
			// earlier run is rebuilt here rather than reused.
			if (audioRecord == null || audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
				audioRecord = new AudioRecord(AudioConfig.AUDIO_RESOURCE, AudioConfig.SAMPLERATE,
						AudioConfig.RECORDER_CHANNEL_CONFIG, AudioConfig.AUDIO_FORMAT, audioBufSize);
			}
			// run() reads into samples through audioRecord, so startRecording must be called
			// before the thread starts.
			isRecording = true;
			try {
				// Started and stopped at once; a failure of either call is only logged, and
				// isRecording stays true.
				audioRecord.startRecording();
				audioRecord.stop();
			} catch (Exception e) {
				Logger.d(LOG, "开启录音失败");
			}
		}
	}

	/**
	 * 开启录音线程
	 */
	public void startRecordThread() {
		new Thread(this).start();
	}

	/**
	 * 开启AVServstart
	 */
	private void avServStartMy(int avIndex, int successSid) {
		byte[] chSpeech = new byte[] { 0x01, 0, 0, 0 };
		int avSendResult = ControlTask.sendSpeakStart(avIndex, chSpeech);
		Logger.d("Vedio", "kkkk" + avSendResult + "successsid" + successSid);
		// The opening message is always sent; if a stop already came in, the cancel message
		// follows it.
		talkToCamera.onTalkToCamera(context.getString(R.string.audiorecoder_is_open_talk_avindex));
		// 点击停止按钮的提示
		if (!isStartingRecocdIndex)
			talkToCamera.onTalkToCamera(context.getString(R.string.audiorecoder_is_open_talk_avindex_cancle));

		// Retries with no delay until a non-negative index is returned or stopRecording clears
		// isStartingRecocdIndex. An index of 0 counts as success.
		while (true && isStartingRecocdIndex) {
			avUseIndex = AVAPIs.avServStart(successSid, null, null, 60, 0, 1);
			if (avUseIndex >= 0) {
				Logger.d("Vedio", "打开语音通道结果" + avUseIndex);
				isOpenedTalk = true;
				// A successful open reports false to the fail listener.
				talkToCameraFail.onTalkToCameraFail(false);
				break;
			}
			// These two codes report true to the fail listener only while no channel has been
			// opened here; the loop still keeps retrying.
			if (avUseIndex == -20017 || avUseIndex == -20011) {
				if (!isOpenedTalk) {
					talkToCameraFail.onTalkToCameraFail(true);
				}
			}
			Logger.d("Vedio", "打开语音通道结果失败" + avUseIndex);
		}
		Logger.d("可用的avindex", avUseIndex + "kkkk");
	}

	/**
	 * 关闭AVServstart
	 */
	private void avServStopMy(int useIndex) {
		if (useIndex >= 0) {
			AVAPIs.avServStop(useIndex);
		}
	}

	/**
	 * 停止最近一次开通道
	 */
	public void stopAvservStopLast() {
		byte[] chSpeech = new byte[] { 0x01, 0, 0, 0 };
		// 849: 停止对讲的IO控制类型
		int avSendStopResult = AVAPIs.avSendIOCtrl(avIndex, 849, chSpeech, 4);
		Logger.d("可用的avindex", "关闭结果" + avSendStopResult);
	}

	public void stopRecording() {
		isRecording = false;
		// When a channel is open, teardown goes through run() instead: its read loop ends, and
		// encoder.stopEncoding makes the sender close the channel.
		isStartingRecocdIndex = false;
		// 当语音通道没有开启的时候应该在这里主动的停止
		if (avUseIndex < 0) {
			// 关闭sid的通道
			TaskHelper.exec(new Runnable() {

				// The next two tasks sleep 10 and 50 ms before reading avSendStopResult, which
				// sendStop in this task sets; the field starts at 1 and turns negative only after
				// a failed stop call.
				@Override
				public void run() {
					// 停止success
					AVAPIs.avServExit(successSid, 1);
					sendStop();
					if (avSendStopResult < 0) {
						Logger.d("Vedio", avSendStopResult + "没有开启" + avUseIndex);
					}

				}
			});
			// 关闭sendiocrlavindex的发送数据
			TaskHelper.exec(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(10);
						if (avSendStopResult < 0) {
							AVAPIs.avSendIOCtrlExit(avIndex);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			});

			TaskHelper.exec(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(50);
						if (avSendStopResult < 0) {
							sendStop();
						}
						// The play index is stopped here only when the view reports no talk index
						// and this recorder never opened a channel.
						if (mVedioPlayView.isNotOpenTalkAvIndex && !isOpenedTalk)
							AVAPIs.avServStop(avIndex);

					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			});
			// The cancel message is sent right away, without waiting for the scheduled tasks.
			talkToCamera.onTalkToCamera(context.getString(R.string.audiorecoder_is_open_talk_avindex_cancle));
		}

	}

	/**
	 * ipc发送停止
	 */
	private void sendStop() {
		byte[] chSpeech = new byte[] { 0x01, 0, 0, 0 };
		// Stored in the field so that the delayed tasks in stopRecording can decide whether to
		// retry.
		avSendStopResult = ControlTask.sendSpeakStop(avIndex, chSpeech);
	}

	/**
	 * 当前录音器是否处于工作状态
	 * 
	 * @return
	 */
	public boolean isRecording() {
		return isRecording;
	}

	/**
	 * 设置成功的avindex和sid
	 */
	public void setSuccessData(int successAvindex, int successSid) {
		// run() exits at once, releasing the recorder, if either value is still -1.
		avIndex = successAvindex;
		this.successSid = successSid;
	}

	private void releaseRecorder() {
		if (audioRecord != null) {
			audioRecord.release();
		}
	}

	@Override
	public void run() {
		Logger.d("获取到的数据长度", avIndex + "初始化完成" + successSid);
		// 判断数据是否为-1，如果是退出
		if (avIndex == -1 || successSid == -1) {
			releaseRecorder();
			return;
		}
		Logger.d("获取到的数据长度", avIndex + "初始化完成" + successSid);
		Logger.d("Vedio", "对讲通道" + avUseIndex);
		// 如果获取可用的avindex小于0并且在开启录音器的状态下开启的数据通道
		if (avUseIndex < 0) {
			avServStartMy(avIndex, successSid);
		}
		// A stop that arrived while the channel was opening ends the thread here, without starting
		// the encoder.
		if (!isStartingRecocdIndex) {
			releaseRecorder();
			return;
		}
		// 表示开通道失败
		if (avUseIndex < 0) {
			talkToCamera.onTalkToCamera(context.getString(R.string.audiorecoder_is_open_talk_avindex_failed));
		} else {
			talkToCamera.onTalkToCamera(context.getString(R.string.audiorecoder_is_open_talk_avindex_success));
			// The failure message is sent, yet the encoder still starts; since isRecording is
			// false, the read loop is skipped and the encoder is stopped right away.
			if (!isRecording) {
				talkToCamera.onTalkToCamera(context.getString(R.string.audiorecoder_is_open_talk_avindex_failed));
			}
			// 初始化开启成功，则开启编码线程
			AudioEncoder encoder = AudioEncoder.getInstance();
			// The opened channel becomes the encoder's talk index, and avIndex becomes its play
			// index.
			encoder.startEncoding(avUseIndex, avIndex, successSid);
			System.out.println(LOG + "audioRecord startRecording()");
			try {
				audioRecord.startRecording();
			} catch (Exception e) {
				Logger.d(LOG, "录音失败");
			}
			System.out.println(LOG + "start recording");
			while (isRecording) {
				// Reads up to 640 bytes into samples; a zero or negative result is not queued.
				bufferRead = audioRecord.read(samples, 0, bufferSize);
				Logger.d("安卓获取到的音频数据长度", "音频数据长度" + bufferSize);
				// 将采集到的数据送给编码器去处理
				if (bufferRead > 0) {
					// addData copies the bytes, so samples can be overwritten by the next read.
					encoder.addData(samples, bufferRead);
				}
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			System.out.println(LOG + "end recording");
			try {
				// The recorder is stopped and released before the encoder stops, so no chunk is
				// added after stopEncoding.
				audioRecord.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			releaseRecorder();
			encoder.stopEncoding();
		}
	}

	/**
	 * 当语音通道没开启的时候
	 * 
	 * @param talkToCamera
	 */
	public void setOnTalkToCamera(TalkToCamera talkToCamera) {
		this.talkToCamera = talkToCamera;
	}

	/**
	 * 提示语音通道开启失败
	 * 
	 */
	public interface TalkToCamera {
		public void onTalkToCamera(String data);
	}

	/**
	 * 本来是开启语音，但是系统称他被其他占用了，让他关闭正在浏览的页面
	 */
	public void setOnTalkToCameraFail(TalkToCameraFail talkToCameraFail) {
		this.talkToCameraFail = talkToCameraFail;
	}

	/**
	 * 被占用了
	 * @param b
	 */
	public interface TalkToCameraFail {
		public void onTalkToCameraFail(Boolean b);
	}
}
