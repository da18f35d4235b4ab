/*
 * Shared capture settings, mono 16-bit PCM at 8000 Hz from the microphone, used when sizing and
 * creating the recorder.
 */
package com.pb.camera.g711;

import android.media.AudioFormat;
import android.media.MediaRecorder;

public class AudioConfig {
	public static final int SAMPLERATE = 8000;
	public static final int RECORDER_CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
	// 单声道（旧版 CHANNEL_CONFIGURATION_MONO 的取值）
	public static final int PLAYER_CHANNEL_CONFIG = 2;
	public static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
	public static final int AUDIO_RESOURCE = MediaRecorder.AudioSource.MIC;
}
