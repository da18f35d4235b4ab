/*
 * Takes raw PCM chunks from the recorder, encodes them on its own thread and hands the results to
 * a fresh AudioSender. startEncoding stores the talk index, play index and session id, then starts
 * run(). run() starts the sender with those values and polls the synchronized queue, sleeping 20
 * ms whenever it is empty. Once stopEncoding clears the flag, the loop ends and the sender is
 * stopped.
 */
package com.pb.camera.g711rcd;

import com.pb.camera.g711.AudioData;
import com.pb.camera.g711.G711Decoder;
import com.pb.camera.utils.Logger;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class AudioEncoder implements Runnable {
	String LOG = "AudioEncoder";
	private boolean isEncoding = false;
	private List<AudioData> dataList = null;
	private static AudioEncoder encoder;
	private int avTalkIndex = -1;
	private int avPlayIndex = -1;
	private int avPlaySid = -1;

	private AudioEncoder() {
		dataList = Collections.synchronizedList(new LinkedList<AudioData>());
	}

	public static AudioEncoder getInstance() {
		// Lazily creates the one shared instance on the first call.
		if (encoder == null)
			encoder = new AudioEncoder();
		return encoder;
	}

	public void addData(byte[] data, int size) {
		AudioData rawData = new AudioData();
		rawData.setSize(size);
		byte[] tempData = new byte[size];
		System.arraycopy(data, 0, tempData, 0, size);
		rawData.setRealData(tempData);
		dataList.add(rawData);
	}

	public void startEncoding(int avTalkIndex, int avPlayIndex, int avPlaySid) {
		this.avTalkIndex = avTalkIndex;
		this.avPlayIndex = avPlayIndex;
		this.avPlaySid = avPlaySid;
		System.out.println(LOG + "start encode thread");
		// The indices above are overwritten even when a thread is already running, but that
		// thread's sender keeps the values it was started with.
		if (isEncoding) {
			Logger.d(LOG, "encoder has been started  !!!");
		} else {
			new Thread(this).start();
		}
	}

	public void stopEncoding() {
		isEncoding = false;
		// Chunks still queued are not cleared and stay in the shared list for the next run.
		Logger.d("停止发送", "解码时的录音" + dataList.size());
	}

	@Override
	public void run() {
		
		AudioSender sender = new AudioSender();
		sender.startSending(avTalkIndex, avPlayIndex, avPlaySid);
		G711Decoder g711Decoder = new G711Decoder();
		AudioData rawData = null;
		isEncoding = true;
		int voiceEncodeSize = 0;
		byte[] encodedData;
		while (isEncoding) {
			if (dataList.size() == 0) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}
			// Checked again so that a stop landing after the size check skips the dequeue.
			if (isEncoding) {
				rawData = dataList.remove(0);
				// The output buffer is sized to the input length; only the first voiceEncodeSize
				// bytes are passed on to the sender.
				encodedData = new byte[rawData.getSize()];
				voiceEncodeSize = g711Decoder.VoiceEncode(rawData.getRealData(), encodedData, rawData.getSize());
				System.out.println();
				if (voiceEncodeSize > 0) {
					sender.addData(encodedData, voiceEncodeSize);
					byte[] k = new byte[encodedData.length];
				}
			}
		}
		System.out.println(LOG + "end encoding");
		// The sender is stopped only after the loop has ended, so no chunk is added to it
		// afterwards.
		sender.stopSending();
	}

}
