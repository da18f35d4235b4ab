/*
 * Singleton that plays PCM chunks from a queue. addData copies each chunk into the queue from any
 * thread, and startPlaying builds a streaming AudioTrack and starts a worker thread that drains
 * the queue into it. stopPlaying ends that thread, which then stops and releases its own track. A
 * restart while an old worker is still draining replaces audioTrack, and the old worker sees the
 * change and exits.
 */
package com.pb.camera.g711;

import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 播放解码后的 PCM（格式见 AudioConfig）
 */
public class AudioPlayer implements Runnable {
    private static AudioPlayer player;
    private final BlockingQueue<AudioData> dataQueue = new LinkedBlockingQueue<AudioData>();
    private volatile boolean isPlaying = false;
    private volatile AudioTrack audioTrack;

    private AudioPlayer() {
    }

    public static synchronized AudioPlayer getInstance() {
        if (player == null) {
            player = new AudioPlayer();
        }
        return player;
    }

    /**
     * 复制数据后放入播放队列，调用方可以重用 data
     */
    public void addData(byte[] data, int size) {
        AudioData audioData = new AudioData();
        byte[] copy = new byte[size];
        // Copying lets the caller reuse its buffer at once; size must not exceed data.length, or
        // arraycopy throws.
        System.arraycopy(data, 0, copy, 0, size);
        audioData.setSize(size);
        audioData.setRealData(copy);
        dataQueue.add(audioData);
    }

    public synchronized void startPlaying() {
        if (isPlaying) {
            return;
        }
        int bufferSize = AudioTrack.getMinBufferSize(AudioConfig.SAMPLERATE,
                AudioConfig.PLAYER_CHANNEL_CONFIG, AudioConfig.AUDIO_FORMAT);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, AudioConfig.SAMPLERATE,
                AudioConfig.PLAYER_CHANNEL_CONFIG, AudioConfig.AUDIO_FORMAT,
                Math.max(bufferSize, 2048), AudioTrack.MODE_STREAM);
        audioTrack.play();
        // Chunks queued while playback was stopped are discarded, so playback begins with audio
        // that arrives from now on.
        dataQueue.clear();
        isPlaying = true;
        new Thread(this).start();
    }

    @Override
    public void run() {
        AudioTrack track = audioTrack;
        // A later startPlaying makes a new track; this loop then ends.
        while (isPlaying && track == audioTrack) {
            try {
                // The 100 ms timeout lets the loop recheck isPlaying even when no data arrives, so
                // stopPlaying takes effect within about that time.
                AudioData data = dataQueue.poll(100, TimeUnit.MILLISECONDS);
                if (data != null) {
                    track.write(data.getRealData(), 0, data.getSize());
                }
            } catch (InterruptedException e) {
                break;
            }
        }
        // The worker, not stopPlaying, stops and releases the track it captured, so the track is
        // never released while a write to it is still running.
        track.stop();
        track.release();
    }

    public synchronized void stopPlaying() {
        isPlaying = false;
        dataQueue.clear();
    }
}
