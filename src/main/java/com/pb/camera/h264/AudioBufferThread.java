/*
 * Reads audio frames from the AV channel given by avIndex and passes the bytes of each frame to
 * the shared AudioDecoder, which it starts when run begins and stops when run ends. Frames are
 * read only when at least 3 are buffered. Lost frames are skipped. A failed buffer check or an
 * error that ends the session leaves the loop through the break listener, so that listener must be
 * set before the thread starts. When isPlayCurrentView is false, remote-close and timeout errors
 * are retried instead. switchIndex stops the loop, waits for run to finish, swaps the channel and
 * can run this same object again on a new thread.
 */
package com.pb.camera.h264;

import com.pb.camera.g711.AudioDecoder;
import com.tutk.IOTC.AVAPIs;

/**
 * 接收音频数据并交给解码器的线程
 */
public class AudioBufferThread extends Thread {
    /**
     * Capacity of the reusable receive buffer; only the first ret bytes of it are used after each
     * read.
     */
    static final int AUDIO_BUF_SIZE = 1024;
    static final int FRAME_INFO_SIZE = 16;

    /**
     * Volatile because switchIndex writes it from another thread while run reads it.
     */
    private volatile int avIndex;
    /**
     * Loop condition for run; switchIndex clears it, and the loop notices at the top of its next
     * pass.
     */
    public volatile boolean isPlayingAudio = true;
    /**
     * Cleared when run starts and set only after the decoder has been stopped, so switchIndex can
     * wait for a full shutdown.
     */
    private volatile boolean mIsStoped;
    /**
     * True makes remote-close and timeout errors end the loop; false makes them retry.
     */
    private boolean isPlayCurrentView = false;

    public AudioBufferThread(int avIndex, boolean isPlayer) {
        this.avIndex = avIndex;
        this.isPlayCurrentView = isPlayer;
    }

    public void run() {
        // Reset here so that a switchIndex call made during this run waits for it to end.
        mIsStoped = false;
        AudioDecoder decoder = AudioDecoder.getInstance();
        decoder.startDecoding();
        System.out.printf("[%s] Start\n", Thread.currentThread().getName());

        int ret = -1;
        new AVAPIs();
        byte[] frameInfo = new byte[FRAME_INFO_SIZE];
        byte[] reData = null;
        byte[] AudioBUF = new byte[AUDIO_BUF_SIZE];

        while (isPlayingAudio) {

            // A negative result ends the loop. A count of 0 to 2 sleeps 120 ms and checks again,
            // so data is only read once 3 or more frames are queued.
            ret = AVAPIs.avCheckAudioBuf(avIndex);
            if (ret < 0) {
                System.out.printf("[%s] avCheckAudioBuf() failed: %d\n", Thread
                        .currentThread().getName(), ret);
                audioBufferThreadBreakI.onAudioBufferThreadBreakI();

                break;
            } else if (ret < 3) {	// less than 3 buffer?

                try {
                    Thread.sleep(120);
                } catch (InterruptedException e) {
                    System.out.println(e.getMessage());
                    audioBufferThreadBreakI.onAudioBufferThreadBreakI();
                    break;
                }
                continue;
            }

            // One-element array used as an output parameter for the frame number, which is not
            // read afterwards.
            int[] frameNumber = new int[1];
            ret = AVAPIs.avRecvAudioData(avIndex, AudioBUF, AUDIO_BUF_SIZE,
                    frameInfo, FRAME_INFO_SIZE,
                    frameNumber);

            if (ret == AVAPIs.AV_ER_LOSED_THIS_FRAME) {
                continue;
            } else if (ret == AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE) {
                System.out.printf("[%s] AV_ER_SESSION_CLOSE_BY_REMOTE\n",
                        Thread.currentThread().getName());
                //如果不是 点击同一个对象的退出 就不break
                if (isPlayCurrentView) {
                    audioBufferThreadBreakI.onAudioBufferThreadBreakI();
                    break;
                }
                continue;
            } else if (ret == AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT) {
                System.out.printf("[%s] AV_ER_REMOTE_TIMEOUT_DISCONNECT\n",
                        Thread.currentThread().getName());
                //如果不是 点击同一个对象的退出 就不break
                if (isPlayCurrentView) {
                    audioBufferThreadBreakI.onAudioBufferThreadBreakI();
                    break;
                }
                continue;
            } else if (ret == AVAPIs.AV_ER_INVALID_SID) {
                System.out.printf("[%s] Session cant be used anymore\n",
                        Thread.currentThread().getName());
                //会话已失效，始终退出，仅当前播放界面时回调
                if (isPlayCurrentView) {
                    audioBufferThreadBreakI.onAudioBufferThreadBreakI();
                }
                break;
            }

            // 其余错误码为负数，创建数组时抛出异常后被忽略
            try {
                // Copying into an exact-size array hands the decoder only the frame's bytes. For
                // example, ret 320 gives a 320-byte array taken from the front of the 1024-byte
                // buffer.
                reData = new byte[ret];
                System.arraycopy(AudioBUF, 0, reData, 0, ret);
                decoder.addData(reData, ret);
            } catch (Exception e) {
            }
        }

        // The decoder is stopped before mIsStoped is set, so switchIndex returns only after
        // decoding has stopped.
        decoder.stopDecoding();
        mIsStoped = true;
        System.out.printf("[%s] Exit\n", Thread.currentThread().getName());
    }

    public void setAvIndex(int avIndex) {
        this.avIndex = avIndex;
    }

    public int getAvIndex() {
        return this.avIndex;
    }


    /**
     * Blocks the caller in 100 ms sleeps until run has exited. Restarting wraps this object in a
     * new Thread, which runs the same run method on the new avIndex.
     */
    public void switchIndex(int avIndex, boolean isNeedRestart) {
        isPlayingAudio = false;
        while (!mIsStoped) {
            try {
                sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        this.avIndex = avIndex;
        isPlayingAudio = true;
        if (isNeedRestart) {
            new Thread(this).start();
        }

    }

    private AudioBufferThreadBreakI audioBufferThreadBreakI;

    public interface AudioBufferThreadBreakI {
        void onAudioBufferThreadBreakI();
    }

    public void setOnAudioBufferThreadBreakI(AudioBufferThreadBreakI audioBufferThreadBreakI) {
        this.audioBufferThreadBreakI = audioBufferThreadBreakI;
    }

}
