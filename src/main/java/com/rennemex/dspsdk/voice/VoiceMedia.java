/*
 * Plays short prompt sounds from the app's assets through one shared MediaPlayer, caching each
 * asset's file descriptor by name. getInstance must be called first with a context; it creates the
 * player once and replaces the stored context on every call. playVoice plays only when both the
 * static startVoice switch and the openPrompt preference are on.
 */
package com.rennemex.dspsdk.voice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;

import com.rennemex.dspsdk.util.PrefsHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

/**
 * 管理系统提示音资源文件
 *
 */
public class VoiceMedia {
	/**
	 * Global switch that playVoice checks together with the stored openPrompt preference.
	 */
	public static boolean startVoice = true;// 开启语音
	public static final String VOICE_PIN = "sdk_voice_pin.wav";// 请输入PIN
	public static final String VOICE_CARDREAD = "sdk_voice_cardread.wav";// 请读卡
	public static final String VOICE_CANCEL = "sdk_voice_cancel.wav";// 支付已撤销
	public static final String VOICE_FAILD = "sdk_voice_faild.wav";// 支付失败请重试
	public static final String VOICE_SUCCESS = "sdk_voice_success.wav";// 支付成功
	public static final String VOICE_BLUETOOTHDEVICE = "sdk_voice_selectbluetoothdevice.wav";// 请选择蓝牙设备
	
    @SuppressLint("StaticFieldLeak")
	private static VoiceMedia voiceMedia;
	@SuppressLint("StaticFieldLeak")
	private static Context context;
	private static MediaPlayer player;
	private static HashMap<String, Object> voiceMap = new HashMap<String, Object>();// 存储系统提示音

	private VoiceMedia() {
	}
	
	/**
	 * 返回单例对象
	 * @return voiceMedia
	 */
	public static VoiceMedia getInstance(Context mContext) {
		if (null == player)player = new MediaPlayer();
		if (null == voiceMedia) voiceMedia = new VoiceMedia();
		// Each call overwrites the static context, so the last caller's context is the one used
		// for assets and preferences.
		context = mContext;
		return voiceMedia;
	}
	
	/**
	 * 添加音频资源到缓存中
	 * @param key
	 * @param voice
	 */
	private void cacheVoice(String key, Object voice) {
		// If the key is already cached, the first descriptor stays and the new one is dropped.
		Iterator<Entry<String, Object>> iterator = voiceMap.entrySet().iterator();		
		while (iterator.hasNext()) {
			Entry<String, Object> entry = iterator.next();
			if (key.equals(entry.getKey())) {
				return;
			}
		}
		voiceMap.put(key, voice);
	}
	
	/** 播放音乐 */
	public void playVoice(String voiceData) {
		if (isPromptEnabled() && startVoice) {
			try {
				AssetFileDescriptor afd = (AssetFileDescriptor) voiceMap.get(voiceData);
				if (null == afd) {
					afd = context.getAssets().openFd(voiceData);
					cacheVoice(voiceData, afd);
				}
				// reset returns the shared player to its idle state so a new data source can be
				// set even while an earlier prompt is playing.
				player.reset();
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				// Preparation is asynchronous; playback begins in onPrepared.
				player.prepareAsync();
				player.setOnPreparedListener(new OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mp.start();
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 提示音是否开启
	 * @return boolean 开启返回true, 相反FALSE
	 */
	public boolean isPromptEnabled() {
		// Defaults to true when the openPrompt preference was never stored.
		return (Boolean)PrefsHelper.getPreference(context, "openPrompt", true);
	}
	
}
