/*
 * Builds the default VideoConfig and pushes its fields into global AnyChat options through static
 * SetSDKOptionInt calls. ApplyWitnessActivity calls it from initAnyChat after InitSDK; each call
 * builds a fresh config, so changing a value means changing the factory or constructor.
 */
package com.jalvirex.mobile.video.config;

import com.bairuitech.anychat.AnyChatCoreSDK;

/**
 * 视频参数应用工具类
 */
public class VideoConfigApplier {

	public static void applyToSdk() {
		VideoConfig config = VideoConfigFactory.createDefaultConfig();

		// 应用视频质量控制（仅在启用视频传输时）
		if (config.videoEnabled == 1) {
			AnyChatCoreSDK.SetSDKOptionInt(30, config.videoBitrate);

			AnyChatCoreSDK.SetSDKOptionInt(31, config.videoQuality);

			AnyChatCoreSDK.SetSDKOptionInt(33, config.videoFps);

			// Option 32 gets twice the frame rate: 15 fps gives 30.
			AnyChatCoreSDK.SetSDKOptionInt(32, config.videoFps * 2);

			AnyChatCoreSDK.SetSDKOptionInt(38, config.videoWidth);

			AnyChatCoreSDK.SetSDKOptionInt(39, config.videoHeight);

			AnyChatCoreSDK.SetSDKOptionInt(34, config.audioQuality);

		}

		// The options from here on are set whether or not video is enabled.
		AnyChatCoreSDK.SetSDKOptionInt(40, config.renderMode);

		AnyChatCoreSDK.SetSDKOptionInt(92, config.p2pMode);

		AnyChatCoreSDK.SetSDKOptionInt(3, config.previewEnabled);

		AnyChatCoreSDK.SetSDKOptionInt(18, config.cameraIndex);

		AnyChatCoreSDK.SetSDKOptionInt(94, config.relayMode);

		AnyChatCoreSDK.SetSDKOptionInt(95, config.videoSendMode);

		AnyChatCoreSDK.SetSDKOptionInt(96, config.audioSendMode);

		AnyChatCoreSDK.SetSDKOptionInt(83, config.maxRetry);

		AnyChatCoreSDK.SetSDKOptionInt(70, config.connectTimeout);

		AnyChatCoreSDK.SetSDKOptionInt(74, config.reconnectInterval);

		AnyChatCoreSDK.SetSDKOptionInt(84, config.screenMode);

		AnyChatCoreSDK.SetSDKOptionInt(98, config.autoReconnect);

		// videoEnabled is itself passed through as option 35, after the other options.
		AnyChatCoreSDK.SetSDKOptionInt(35, config.videoEnabled);
	}
}
