/*
 * Loops on AVAPIs.avRecvFrameData2 for one AV channel until isGettingData is cleared or the
 * session ends. Each good frame is copied to the optional H.264 callback and to a decoder. The
 * return code chooses the path: a lost frame makes the loop skip frames until one passes the
 * key-frame test. A remote close or timeout ends the loop only when isPlayCurrentView is true and
 * otherwise retries, while an invalid session always ends it. Other non-positive codes count as
 * idle time, which drives the lost and lost-most callbacks. Listeners are plain fields, so set
 * them before the loop runs.
 */
package com.pb.camera.h264;

import com.pb.camera.bean.UnDecoderVideo;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.AVFrame;

/**
 * 接收视频帧并交给解码器的线程（音频见 AudioBufferThread）
 */
public class VideoBufferThread extends Thread {
    /**
     * One buffer of this size is reused for every receive; frames are copied out of it before they
     * are handed on.
     */
    static final int VIDEO_BUF_SIZE = 400000;
    static final int FRAME_INFO_SIZE = 16;
    /**
     * 超过这么久没有收到帧就报告丢失大部分数据
     */
    static final long LOST_MOST_MILLIS = 3000;
    /**
     * 超过这么久没有收到帧就报告回放数据中断
     */
    static final long LOST_MILLIS = 1000;

    private final int avIndex;
    private final VideoDecoderThread mVideoDecoderThread;
    /**
     * Only when this is true do remote disconnects end the loop and reach
     * onVideoBufferThreadBreakI.
     */
    private final boolean isPlayCurrentView;
    /**
     * 循环标志
     */
    public volatile boolean isGettingData = true;
    /**
     * 关键帧（大包）的最小字节数；丢帧后要等到下一个关键帧再交给解码器
     */
    public int selectPackage = 10000;

    private VideoBufferThreadBreakI videoBufferThreadBreakI;
    private LostBufferListener lostBufferListener;
    private IGetH264Data mIGetH264Data;

    public VideoBufferThread(int avIndex, VedioPlayView vedioPlayView, VideoDecoderThread videoDecoderThread, boolean isPlayCurrent) {
        this.avIndex = avIndex;
        // May be null; frames then go to DecoderTasker instead.
        this.mVideoDecoderThread = videoDecoderThread;
        this.isPlayCurrentView = isPlayCurrent;
    }

    /**
     * 每次交给线程池执行前调用
     */
    public void init() {
        // The loop exits as soon as isGettingData is false, so without this reset a rerun on the
        // pool after a stop would return at once.
        isGettingData = true;
    }

    /**
     * 352 宽的低画质视频关键帧较小
     */
    public void setSelcectWidthAndHeight(int width, int height) {
        // A width of 352 gives a 5000-byte threshold and any other width gives 10000; the height
        // is ignored.
        selectPackage = width == 352 ? 5000 : 10000;
    }

    @Override
    public void run() {
        byte[] videoBuf = new byte[VIDEO_BUF_SIZE];
        byte[] frameInfo = new byte[FRAME_INFO_SIZE];
        int[] outBufSize = new int[1];
        int[] outFrameSize = new int[1];
        int[] outFrmInfoSize = new int[1];
        int[] frameNumber = new int[1];
        // Set after a lost frame; while it is true, frames are dropped until one passes the
        // key-frame test below.
        boolean waitForKeyFrame = false;
        boolean lost = false;
        boolean lostMost = false;
        // The idle clock starts with the loop, so a session that never sends a frame reports
        // onLost after LOST_MILLIS (1000 ms) and lost-most after LOST_MOST_MILLIS (3000 ms).
        long lastFrameTime = System.currentTimeMillis();

        while (isGettingData) {
            int ret = AVAPIs.avRecvFrameData2(avIndex, videoBuf, VIDEO_BUF_SIZE, outBufSize, outFrameSize,
                    frameInfo, FRAME_INFO_SIZE, outFrmInfoSize, frameNumber);
            if (ret == AVAPIs.AV_ER_LOSED_THIS_FRAME) {
                waitForKeyFrame = true;
                continue;
            } else if (ret == AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE || ret == AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT) {
                //如果不是当前播放界面就不退出
                if (isPlayCurrentView) {
                    onBreak();
                    break;
                }
                // On any other screen the disconnect is waited out by sleeping 30 ms and retrying;
                // an interrupt ends the loop.
                if (!sleepQuietly()) {
                    break;
                }
                continue;
            } else if (ret == AVAPIs.AV_ER_INVALID_SID) {
                //会话已失效，始终退出，仅当前播放界面时回调
                if (isPlayCurrentView) {
                    onBreak();
                }
                break;
            } else if (ret <= 0) {
                // 数据未就绪或帧不完整
                long idle = System.currentTimeMillis() - lastFrameTime;
                // Each callback fires once per idle stretch, because lost and lostMost stay set
                // until a frame arrives: at 1.2 s idle onLost is called, at 3.1 s
                // onVideoBufferThreadLostMost(true) follows, and the next frame brings
                // onVideoBufferThreadLostMost(false).
                if (!lost && idle > LOST_MILLIS) {
                    lost = true;
                    if (lostBufferListener != null) {
                        lostBufferListener.onLost();
                    }
                }
                if (!lostMost && idle > LOST_MOST_MILLIS) {
                    lostMost = true;
                    if (videoBufferThreadBreakI != null) {
                        videoBufferThreadBreakI.onVideoBufferThreadLostMost(true);
                    }
                }
                if (!sleepQuietly()) {
                    break;
                }
                continue;
            }

            // From here on, ret is the positive length of the received frame.
            lastFrameTime = System.currentTimeMillis();
            // lost is cleared without a callback of its own; onReceive below is called for every
            // frame, not only after a gap.
            lost = false;
            if (lostMost) {
                lostMost = false;
                if (videoBufferThreadBreakI != null) {
                    videoBufferThreadBreakI.onVideoBufferThreadLostMost(false);
                }
            }
            if (lostBufferListener != null) {
                lostBufferListener.onReceive();
            }
            // 帧信息第 2 字节为 1 表示关键帧（I 帧）
            if (waitForKeyFrame) {
                // A frame ends the wait if its info flag bit is set or it is larger than
                // selectPackage; with the 10000 default, for example, a 12000-byte frame without
                // the bit still counts as a key frame.
                if ((frameInfo[2] & 1) == 0 && ret <= selectPackage) {
                    continue;
                }
                waitForKeyFrame = false;
            }
            handFrame(videoBuf, ret, frameInfo, outFrmInfoSize[0], frameNumber[0]);
        }
    }

    /**
     * 复制一帧，交给录像和解码器（旧解码器：VideoDecoderThread；新解码器：DecoderTasker）
     */
    private void handFrame(byte[] videoBuf, int size, byte[] frameInfo, int frameInfoSize, int frameNo) {
        // Copies are needed because the next receive overwrites videoBuf while the recorder and
        // the decoder may still hold this frame.
        byte[] frameData = new byte[size];
        System.arraycopy(videoBuf, 0, frameData, 0, size);
        // Uses the reported info size when it is between 1 and 16, and all 16 bytes otherwise.
        byte[] info = new byte[frameInfoSize > 0 && frameInfoSize <= FRAME_INFO_SIZE ? frameInfoSize : FRAME_INFO_SIZE];
        System.arraycopy(frameInfo, 0, info, 0, info.length);

        // Read once into a local, so a concurrent setmIGetH264Data between the null check and the
        // call cannot lead to a call on null.
        IGetH264Data iGetH264Data = mIGetH264Data;
        if (iGetH264Data != null) {
            iGetH264Data.onGetH264Data(frameData);
        }
        if (mVideoDecoderThread != null) {
            mVideoDecoderThread.addUnDecoderVideo(new UnDecoderVideo(frameNo, (byte) 0, info, frameData, size));
        } else if (new AVFrame(frameNo, (byte) 0, info, frameData, size).getCodecId() == 78) {
            DecoderTasker.getInstance().addFrameData(frameData);
        }
    }

    private void onBreak() {
        if (videoBufferThreadBreakI != null) {
            videoBufferThreadBreakI.onVideoBufferThreadBreakI();
        }
    }

    /**
     * @return 被中断时为 false
     */
    private boolean sleepQuietly() {
        try {
            // 30 ms pause between polls when no frame is ready or the remote side has gone.
            Thread.sleep(30);
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }

    public void setOnVideoBufferThreadBreakI(VideoBufferThreadBreakI videoBufferThreadBreakI) {
        this.videoBufferThreadBreakI = videoBufferThreadBreakI;
    }

    public void setOnLostBufferListener(LostBufferListener lostBufferListener) {
        this.lostBufferListener = lostBufferListener;
    }

    public void setmIGetH264Data(IGetH264Data iGetH264Data) {
        mIGetH264Data = iGetH264Data;
    }

    /**
     * 回放时数据的中断与恢复
     */
    public interface LostBufferListener {
        void onLost();

        void onReceive();
    }

    public interface VideoBufferThreadBreakI {
        /**
         * 连接断开，需要重连
         */
        void onVideoBufferThreadBreakI();

        /**
         * 是否丢失了大部分数据
         */
        void onVideoBufferThreadLostMost(boolean isLostMost);
    }
}
