/*
 * Singleton that saves a live session to disk. startRecord opens a pair of files named by a date
 * directory and the time of day. The H.264 and PCM callbacks append raw bytes to those files while
 * they are open, and endWrite closes both and shows a toast on the main thread. Every stream field
 * is read and changed under the instance lock, so a callback on a decoder thread never writes to a
 * stream that is being closed. Data that arrives while no recording is open is dropped.
 */
package com.pb.camera.h264;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.pb.camera.utils.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 本地录像：把实时的 H.264 帧和解码后的 PCM 分别写入
 * iDrpengCamera/videos/yyyy-MM-dd/HHmmss.h264 和 .pcm（PCM 格式见 g711.AudioConfig）
 */
public class Recorder implements IGetH264Data, IGetPcmData {
    private static final String TAG = "Recorder";
    /**
     * Computed once, when the class loads, from the external storage directory.
     */
    private static final String VIDEO_ROOT_PATH = Environment.getExternalStorageDirectory() + "/iDrpengCamera/videos/";
    private static Recorder instance;

    private OutputStream mVideoOut;
    private OutputStream mAudioOut;
    private File mVideoFile;

    private Recorder() {
    }

    public static synchronized Recorder getInstance() {
        if (instance == null) {
            instance = new Recorder();
        }
        return instance;
    }

    /**
     * 打开新的录像文件；已在录制时先结束上一段
     */
    public synchronized void startRecord() {
        // Closing first means a second startRecord ends the previous pair instead of leaving its
        // streams open.
        closeFiles();
        Date now = new Date();
        File dir = new File(VIDEO_ROOT_PATH + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now));
        // Names have one-second resolution, so two starts within one second reuse the same name,
        // and FileOutputStream truncates the earlier files.
        String name = new SimpleDateFormat("HHmmss", Locale.US).format(now);
        try {
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            mVideoFile = new File(dir, name + ".h264");
            mVideoOut = new BufferedOutputStream(new FileOutputStream(mVideoFile));
            mAudioOut = new BufferedOutputStream(new FileOutputStream(new File(dir, name + ".pcm")));
        } catch (IOException e) {
            Logger.e(TAG, "startRecord " + e);
            // On failure both streams are cleared, so the callbacks drop data and endWrite does
            // nothing; if the .pcm file fails to open, for example, the .h264 stream that did open
            // is closed as well.
            closeFiles();
        }
    }

    @Override
    public synchronized void onGetH264Data(byte[] h264Buffer) {
        if (mVideoOut == null) {
            return;
        }
        try {
            // The whole array is written, because video frames arrive sized to their content,
            // while PCM comes with an explicit length.
            mVideoOut.write(h264Buffer);
        } catch (IOException e) {
            Logger.e(TAG, "write video " + e);
        }
    }

    @Override
    public synchronized void onGetPcmData(byte[] pcmBuffer, int length) {
        // Non-positive lengths are skipped rather than passed to write.
        if (mAudioOut == null || length <= 0) {
            return;
        }
        try {
            mAudioOut.write(pcmBuffer, 0, length);
        } catch (IOException e) {
            Logger.e(TAG, "write audio " + e);
        }
    }

    /**
     * 结束录制并关闭文件，提示保存位置；没有在录制时什么也不做
     */
    public void endWrite(final Context context) {
        final File saved;
        synchronized (this) {
            // mVideoOut alone marks a recording in progress; this holds because startRecord leaves
            // either both streams set or neither.
            if (mVideoOut == null) {
                return;
            }
            // The file is captured before closeFiles clears mVideoFile, because the toast needs
            // its directory.
            saved = mVideoFile;
            closeFiles();
        }
        // A toast must be shown from a Looper thread, so it is posted to the main looper and
        // endWrite can be called from any thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "录像已保存到 " + saved.getParent(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Called only while the lock is held; closing flushes the buffered streams, and nulling the
     * fields is what makes the write callbacks ignore later data.
     */
    private void closeFiles() {
        closeQuietly(mVideoOut);
        closeQuietly(mAudioOut);
        mVideoOut = null;
        mAudioOut = null;
        mVideoFile = null;
    }

    private static void closeQuietly(OutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                Logger.e(TAG, "close " + e);
            }
        }
    }
}
