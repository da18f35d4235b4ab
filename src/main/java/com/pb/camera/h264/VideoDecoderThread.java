/*
 * Runs a background loop that decodes queued video packets through the native DecH264 decoder and
 * pushes each decoded picture to the play view. Producers call addUnDecoderVideo from any thread,
 * and the loop started by startDecodering takes packets from the front of that synchronized list.
 * stopDecodering clears the flag and the queues, and the loop then releases the decoder. Each
 * decoded frame is copied from the shared bufOut into bmpBuff. The view then receives it together
 * with its size and a pixel-format flag, and the format callback also gets the flag.
 */
package com.pb.camera.h264;

import android.util.Log;

import com.decoder.util.DecH264;
import com.pb.camera.bean.PlayByteBuffer;
import com.pb.camera.bean.UnDecoderVideo;
import com.pb.camera.utils.Logger;
import com.pb.camera.vedio.H264Decoder;
import com.tutk.IOTC.AVFrame;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 视频的解码线程
 */
public class VideoDecoderThread implements Runnable {
	/**
	 * 要显示正确的图片
	 */
	private VedioPlayView mVedioPlayView;
	/**
	 * 视频解码后的格式是否是rgb565的回调
	 */
	private VideoDecoderRgbFiveI videoDecoderRgbFiveI;
	/**
	 * 视频问题的状态
	 */
	private VideoDecoderProblem videoDecoderProblem;
	/**
	 * 自己的解码库
	 */
	private H264Decoder h264Decoder;
	/**
	 * Sized for frames up to 1920x1080 at 4 bytes per pixel: 1920*1080*4 = 8,294,400 bytes. The
	 * decoder writes into this array on every frame.
	 */
	byte[] bufOut = new byte[1920 * 1080 * 4];
	/**
	 * The native call fills this array, and only indexes 2 and 3 (width and height) are read back.
	 */
	int[] framePara = new int[4];//解码后的宽,高在下标2和3
	int[] out_width = new int[1];
	int[] out_height = new int[1];
	int[] out_size = new int[1];
	int videoWidth = 0;
	int videoHeight = 0;

	/**
	 * Set on the decoding thread for each frame, and passed to both the format callback and the
	 * view.
	 */
	boolean isRgbFiveSixFive = false;//是否是rgb565
	/**
	 * Holds one frame's pixels and is reused while the size stays the same, so later frames
	 * overwrite the data behind earlier PlayByteBuffer objects.
	 */
	byte[] bmpBuff = null;
	ByteBuffer bytBuffer = null;
	/**
	 * 初始化解码是否成功
	 */
	private int  initDecResult;
	/**
	 * 未解码的数据包
	 */
	private List<UnDecoderVideo> unDecoderVideoList = null;
	/**
	 * Filled by addByteArray and drained by useMyDecoder, and cleared by stopDecodering along with
	 * the packet queue.
	 */
	private List<byte[]>   byteList= null;
	/**
	 * Volatile so that a stopDecodering call on another thread is seen by the loop at its next
	 * check.
	 */
	public volatile boolean  isDecodering =false;

	/**
	 * @param vedioPlayView
	 */
	public VideoDecoderThread(VedioPlayView vedioPlayView) {
		// Both lists are shared between producer threads and the decoding thread, and compound
		// steps still lock the list explicitly.
		unDecoderVideoList = Collections.synchronizedList(new LinkedList<UnDecoderVideo>());
		byteList = Collections.synchronizedList(new LinkedList<byte[]>());
		mVedioPlayView = vedioPlayView;
	}

	/**
	 * 等待解码的数据包,一个一个的解
	 * 
	 * @param unDecoderVideo
	 */
	public void addUnDecoderVideo(UnDecoderVideo unDecoderVideo){
		synchronized (unDecoderVideoList) {
			unDecoderVideoList.add(unDecoderVideo);
		}
		Log.e("数据包的数据", "数据缓存的长度" + unDecoderVideoList.size());
	}

	
	/**
	 * 添加字节数组到队列
	 * @param byteUnit
	 */
	public void  addByteArray(byte[]  byteUnit){
		synchronized(  byteList ){
			byteList.add(  byteUnit  );
			
		}
	}
  
	/**
	 * Setting the flag does not stop a frame that is already decoding, so the loop ends only at
	 * its next check, and it then uninitialises the decoder on its own thread.
	 */
	public   synchronized   void  stopDecodering(){
		
	   	isDecodering =false;
	   	synchronized (unDecoderVideoList) {
	   		 unDecoderVideoList.clear();
	   		byteList.clear();
		}
	   
	 
		
	}
	
	
	/**
	 * 开始解码
	 */
	public void startDecodering() {
		// The flag is set before the thread starts so that the loop condition is already true on
		// its first check.
		isDecodering = true;
		new Thread(this).start();
	}

	int avFrameSize=0;
	private byte[] removeByteUnit;

	@Override
	public void run() {
		System.gc();
		try
		{
			// If initialisation throws, the loop never runs and the decoder is not uninitialised.
			initDecResult  =  DecH264.InitDecoder(); 
		}catch(Exception e)
		{
			isDecodering =false;
			return;
		}
		 
		while (isDecodering) {

			if (unDecoderVideoList != null && unDecoderVideoList.size() > 0) {
				/**
				 * 如果过长,那么丢弃第一个大包之前的数据包
				 */
				synchronized (unDecoderVideoList) {
					// Example: with 35 packets where index 7 is the first with getRet() above
					// 10000, indexes 0 to 6 are dropped. If no packet qualifies, j stays 0 and
					// nothing is removed.
					if (unDecoderVideoList.size() > 30) {
						int size = unDecoderVideoList.size();
						int j = 0;
						for (int s = 0; s < size; s++) {
							UnDecoderVideo u = unDecoderVideoList.get(s);
							if (u.getRet() > 10000) {
								j = s;
								break;
							}
						}
						unDecoderVideoList.subList(0, j).clear();
						Log.e("数据包的数据长度", "大包的数据长度30");
					}

				}
				
				UnDecoderVideo unDecoderVideo;
				synchronized (unDecoderVideoList) {
					if (unDecoderVideoList.size() <= 0) {
						// The list may have been emptied by stopDecodering since the size check,
						// and continue goes back to the loop condition.
						continue;
					}
					unDecoderVideo = unDecoderVideoList.remove(0);
				}
				byte[] contentBuffer = unDecoderVideo.getFrameData();// 数据内容(h264/mjpeg)
				byte[] frmHead = unDecoderVideo.getFrameInfo();
				AVFrame avFrame = new AVFrame(unDecoderVideo.getFrameNum(), (byte) 0, frmHead, contentBuffer, unDecoderVideo.getRet());
				int codecIdss = avFrame.getCodecId();
				avFrameSize = avFrame.getFrmSize();
				// Only packets with codec id 78 and a positive frame size are decoded, and other
				// packets are consumed and discarded.
				if (codecIdss == 78 && avFrameSize > 0) {
				
					out_size[0] = 0;
					out_width[0] = 0;
					out_height[0] = 0;
					long st = System.currentTimeMillis();

					/**
					 * 解码
					 */
					try
					{
						// A decoder exception clears the queue and ends the decoding loop.
						DecH264.DecoderNal(avFrame.frmData, avFrame.getFrmSize(), framePara, bufOut);	
					}catch(Exception e)
					{
						isDecodering =false;
						unDecoderVideoList.clear();
						// Leaves the loop, so UninitDecoder below still runs.
						break;
					}
					
					out_width[0] = framePara[2];
					out_height[0] = framePara[3];
					
					if ((out_width[0] > 0) && (out_height[0] > 0)) {
						// Both probe indexes assume four bytes per pixel. For 640x480, w*h*4 =
						// 1,228,800, so the probes are byte 614,400 and byte 1,228,799.
						Logger.d("解码后的对象结果是否是rgb565", "是否是565" + (int) bufOut[(out_width[0] * out_height[0] * 4) / 2]
								+ "解码画质" + (int) bufOut[(out_width[0] * out_height[0] * 4) - 1]);
						// 这两个位置都是0就认为是rgb565
						if (bufOut[(out_width[0] * out_height[0] * 4) / 2] == (byte) 0
								&& bufOut[(out_width[0] * out_height[0] * 4) - 1] == (byte) 0) {
							// RGB565 needs two bytes per pixel, so 640x480 gives 614,400 bytes
							// instead of 1,228,800.
							out_size[0] = out_width[0] * out_height[0] * 2;
							isRgbFiveSixFive = true;
							// The callback must be set before decoding starts, because it is
							// called for every frame with a valid size.
							videoDecoderRgbFiveI.onVideoDecoderRgbFiveI(isRgbFiveSixFive);
						} else {
							out_size[0] = out_width[0] * out_height[0] * 4;
							isRgbFiveSixFive = false;
							videoDecoderRgbFiveI.onVideoDecoderRgbFiveI(isRgbFiveSixFive);
						}
						// 尺寸变化时重新分配
						if (videoWidth == out_width[0] && videoHeight == out_height[0]
								&& bmpBuff != null && bmpBuff.length == out_size[0]) {

						} else {
							videoWidth = out_width[0];
							videoHeight = out_height[0];

							// bmpBuff is reallocated when width, height or output size changes.
							bmpBuff = new byte[out_size[0]];

						}
						// Frames whose output would exceed bufOut skip the copy, and the view then
						// gets the previous bytBuffer, which is null before the first copy.
						if((bmpBuff != null) &&(bufOut.length>=out_size[0])&&(bmpBuff.length== out_size[0]))
						{
							System.arraycopy(bufOut, 0, bmpBuff, 0, out_size[0]);
							
							bytBuffer = ByteBuffer.wrap(bmpBuff);
							
							if (!isRgbFiveSixFive) {
								// The probe bytes are zeroed after a four-byte frame, so a later
								// frame that does not overwrite them is classed as RGB565.
								bufOut[(out_width[0] * out_height[0] * 4) / 2] = 0;
								bufOut[(out_width[0] * out_height[0] * 4) - 1] = 0;
							}
							
						}
						
						Logger.d("解码后的对象结果是否是rgb565","是否是565"+isRgbFiveSixFive);
						// 显示
						mVedioPlayView.onVideoBufferUpdate(new PlayByteBuffer(bytBuffer, videoWidth, videoHeight, isRgbFiveSixFive));
						
					}
				}
			}

		}
		// This runs after a stop request or a decode exception, but not after a failed
		// initialisation.
		DecH264.UninitDecoder();
		System.gc();

	}



	/**
	 * 使用自己的解码库进行解码
	 */
	private void useMyDecoder(){
		if(byteList !=null&&byteList.size()>0){
			//先把要解码的数据取出来
			synchronized ( byteList) {
				// Takes the oldest unit under the list lock. removeByteUnit is a field, so it is
				// reset to null afterwards.
				removeByteUnit =    byteList.remove(0);  
			}
			
			if(removeByteUnit !=null){
				
				long stt = System.currentTimeMillis();
				 h264Decoder.consumeNalUnitsFromDirectBuffer(removeByteUnit,removeByteUnit.length,0L);  


				 Log.e("第一次解码","解码结果"+h264Decoder.isFrameReady()+"iiii"+(System.currentTimeMillis()-stt)+"oii"+avFrameSize+"包大小"+removeByteUnit.length);
				 
				 if(h264Decoder.isFrameReady()){
				int width = h264Decoder.getWidth();
				int height = h264Decoder.getHeight();
				int size = h264Decoder.getOutputByteSize();
				// A new array is allocated for every ready frame, sized by the decoder's reported
				// output length.
				byte[]  buf = new byte[size];//解码后的数据
				 
				
				final  long  startTime2  =System.currentTimeMillis();
				 final long  buffer =  h264Decoder.decodeFrameToDirectBuffer(buf);
				 final ByteBuffer bBuffer =ByteBuffer.wrap(buf);
				 Log.e("第二次解码","宽"+width+"高"+height+"输出长度"+size+"buffer"+buffer+"时间1"+(System.currentTimeMillis()-stt)+"时间2"
							+(System.currentTimeMillis()-startTime2));
					 // Frames from this path are always marked as RGB565.
					 PlayByteBuffer playByteBuffer =  new PlayByteBuffer(bBuffer, width, height,true); 
				mVedioPlayView.onVideoBufferUpdate(playByteBuffer);
				 		}
				 
				removeByteUnit =  null ;
				
			}
			
		}
	}
	/**
	 * 设置视频解码格式的回调
	 * 
	 * @param videoDecoderRgbFiveI
	 */
	public void setOnVideoDecoderRgbFiveI(VideoDecoderRgbFiveI videoDecoderRgbFiveI) {
		this.videoDecoderRgbFiveI = videoDecoderRgbFiveI;
	}

	/**
	 * 设置视频异常的回掉出去
	 * 
	 * @param videoDecoderProblem
	 */
	public void setOnVideoDecoderProblem(VideoDecoderProblem videoDecoderProblem) {
		this.videoDecoderProblem = videoDecoderProblem;
	}

	/**
	 * 视频解码格式的回调接口
	 */
	public interface VideoDecoderRgbFiveI {
		/**
		 * 解码的视频是否是rgb565
		 * 
		 * @param isRgbFiveI
		 */
		public void onVideoDecoderRgbFiveI(boolean isRgbFiveI);
	}

	/**
	 * 视频异常定义的一个接口<br>
	 * 当前只是一个接口,还没有被使用
	 */
	public interface VideoDecoderProblem {
		/**
		 * 视频流有问题
		 */
		public void onVideoDecoderProblem();
	}
}
