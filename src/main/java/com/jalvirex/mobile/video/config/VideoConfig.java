/*
 * Holds the integer settings for AnyChat video, audio, transport and connection, with defaults set
 * in the constructor; VideoConfigApplier writes each value to an SDK option and
 * ApplyWitnessActivity reads hardwareAccel.
 */
package com.jalvirex.mobile.video.config;

/**
 * 视频参数配置类，集中管理所有视频相关参数
 */
public class VideoConfig {

	// 视频传输相关
	public int videoEnabled;
	/**
	 * Width and height go to options 38 and 39 only when videoEnabled is 1.
	 */
	public int videoWidth;
	public int videoHeight;
	public int videoBitrate;
	public int videoFps;
	public int videoQuality;

	// 音频相关
	public int audioQuality;

	// P2P相关
	public int p2pMode;
	public int relayMode;
	public int videoSendMode;
	public int audioSendMode;

	// 其他配置
	public int screenMode;
	public int autoReconnect;
	public int renderMode;
	public int hardwareAccel;
	public int previewEnabled;
	public int cameraIndex;
	public int maxRetry;
	public int connectTimeout;
	public int reconnectInterval;

	/**
	 * Assigns the same values VideoConfigFactory later reassigns, so both paths give identical
	 * defaults.
	 */
	public VideoConfig() {
		// 视频传输相关
		this.videoEnabled = 1; // 启用视频传输
		this.videoWidth = 320; // 分辨率 320*240
		this.videoHeight = 240;
		this.videoBitrate = 90000; // 码率
		this.videoFps = 15; // 帧率 15fps
		this.videoQuality = 3; // 视频质量

		// 音频相关
		this.audioQuality = 3; // 音频质量

		// P2P相关
		this.p2pMode = 1;
		this.relayMode = 0;
		this.videoSendMode = 3;
		this.audioSendMode = 0;

		// 其他配置
		this.screenMode = 0;
		this.autoReconnect = 1;
		this.renderMode = 1;
		this.hardwareAccel = 0;
		this.previewEnabled = 1;
		this.cameraIndex = 0;
		this.maxRetry = 5;
		this.connectTimeout = 3;
		this.reconnectInterval = 3;
	}
}
