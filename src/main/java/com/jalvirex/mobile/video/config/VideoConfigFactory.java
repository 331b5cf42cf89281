/*
 * Returns a new VideoConfig with every field assigned; the values match the constructor's, so the
 * result equals a plain new VideoConfig(). initAnyChat and VideoConfigApplier each call it and get
 * separate instances.
 */
package com.jalvirex.mobile.video.config;

/**
 * 视频参数工厂类，负责参数的初始化和管理
 */
public class VideoConfigFactory {

	/**
	 * 创建默认的视频参数配置
	 * 
	 * @return 默认参数配置
	 */
	public static VideoConfig createDefaultConfig() {
		// The assignments below override the constructor's values, so defaults must change in both
		// places to take effect.
		VideoConfig config = new VideoConfig();

		// 视频传输相关
		config.videoEnabled = 1; // 启用视频传输
		config.videoWidth = 320; // 分辨率 320*240
		config.videoHeight = 240;
		config.videoBitrate = 90000; // 码率
		config.videoFps = 15; // 帧率 15fps
		config.videoQuality = 3; // 视频质量

		// 音频相关
		config.audioQuality = 3; // 音频质量

		// P2P相关
		config.p2pMode = 1;
		config.relayMode = 0;
		config.videoSendMode = 3;
		config.audioSendMode = 0;

		// 其他配置
		config.screenMode = 0;
		config.autoReconnect = 1;
		config.renderMode = 1;
		config.hardwareAccel = 0;
		config.previewEnabled = 1;
		config.cameraIndex = 0;
		config.maxRetry = 5;
		config.connectTimeout = 3;
		config.reconnectInterval = 3;

		return config;
	}
}
