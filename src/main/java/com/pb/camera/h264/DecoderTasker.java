/*
 * A single shared instance decodes queued H.264 data on its own thread with the native H264Decoder
 * and hands each finished frame to the VedioPlayView. addFrameData puts data into a queue of 3
 * slots. run takes from that queue, feeds the bytes to the decoder and, when a frame is ready,
 * copies the output into a PlayByteBuffer along with its width and height. changeDecodeStatus
 * starts a new thread only when decoding is off. Because run is synchronized, a thread started
 * right after a stop waits until the previous run has destroyed the native decoder before it
 * initializes it again.
 */
package com.pb.camera.h264;

import com.pb.camera.bean.PlayByteBuffer;
import com.pb.camera.natives.H264Decoder;
import com.pb.camera.utils.Logger;

import java.lang.ref.SoftReference;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * H264解码任务
 */
public class DecoderTasker implements Runnable {
    private static final String TAG = "DecoderTasker";
    //阻塞时间
    private static int BLOCK_TIME = 100;
    //视频的view
    private VedioPlayView mVedioPlayView;
    //阻塞队列
    private BlockingQueue<byte[]> mBlockingQueue = new LinkedBlockingQueue<byte[]>(3);

    //H264的解码器
    private H264Decoder mH264Decoder;

    public final static boolean START_DECODE = true;
    public final static boolean STOP_DECODE = false;
    private volatile boolean isRunningFlag;
    //当前的解码线程
    private volatile Thread mDecodeThread;
    private static DecoderTasker decoderTasker;


    /**
     * 获取 decoderTasker实例 ,单例模式
     */

    public static DecoderTasker getInstance() {
        if (decoderTasker == null) {
            synchronized (DecoderTasker.class) {
                if (decoderTasker == null) {
                    decoderTasker = new DecoderTasker();
                }
                SoftReference<DecoderTasker> softReference = new SoftReference<DecoderTasker>(decoderTasker);
                decoderTasker = softReference.get();
            }
        }
        return decoderTasker;
    }

    /**
     * 构造方法 私有化
     */
    private DecoderTasker() {
        // One decoder object lasts for the life of the singleton; nativeInit and nativeDestroy
        // bracket each run.
        mH264Decoder = new H264Decoder(1);
    }

    @Override
    public synchronized void run() {
        mH264Decoder.nativeInit(1);
        while (isRunningFlag && mDecodeThread == Thread.currentThread()) {
            byte[] bufferSize = null;
            try {
                // Polling with a 100 ms timeout lets the loop check its stop conditions at least
                // that often, even when no data is arriving.
                bufferSize = mBlockingQueue.poll(BLOCK_TIME, TimeUnit.MILLISECONDS);
                if (bufferSize == null) {
                    continue;
                }
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            long start = System.currentTimeMillis();
            // A negative return marks a decode failure, and that data is skipped.
            int unUsedLen = mH264Decoder.consumeNalUnitsFromDirectBuffer(bufferSize, bufferSize.length, 0);
            if (unUsedLen < 0) {
                Logger.d(TAG, "decode failed.......");
                continue;
            }
            int can_width = mH264Decoder.getWidth();
            int can_height = mH264Decoder.getHeight();
            int buf_size = mH264Decoder.getOutputByteSize();
            // A fresh array is made on each pass, so every PlayByteBuffer owns its own bytes.
            byte[] buf = new byte[buf_size];
            if (mH264Decoder.isFrameReady()) {
                Logger.d(TAG, "frame is ready");
                mH264Decoder.decodeFrameToDirectBuffer(buf, buf_size);
                ByteBuffer byteBuffer = ByteBuffer.wrap(buf);
                PlayByteBuffer playByteBuffer = new PlayByteBuffer(byteBuffer, can_width, can_height, true);
                if (mVedioPlayView != null)
                    mVedioPlayView.onVideoBufferUpdate(playByteBuffer);
            }
        }

        mH264Decoder.nativeDestroy();
    }

    /**
     * 更改解码状态
     *
     * @param flag 是否解码
     */
    public void changeDecodeStatus(boolean flag) {
        //判断是否开启线程
        if (!isRunningFlag && flag == START_DECODE) {
            isRunningFlag = flag;
            mDecodeThread = new Thread(this);
            mDecodeThread.start();
            Logger.d(TAG, "restart a decode thread");
        } else {
            isRunningFlag = flag;
        }

    }

    public void setVedioPlayView(VedioPlayView mVedioPlayView) {
        this.mVedioPlayView = mVedioPlayView;
    }

    /**
     * 收到H264的数据
     *
     * @param data 一帧H264数据
     */
    public void addFrameData(final byte[] data) {
        try {
            if (mBlockingQueue != null) {
                // Waits up to 100 ms for a free slot. If the queue is still full, offer returns
                // false and the data is dropped.
                mBlockingQueue.offer(data, BLOCK_TIME, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


}
