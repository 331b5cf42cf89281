/*
 * Gives payment screens one-call helpers that play a bundled voice prompt for failure, success,
 * PIN entry, device selection or card reading through the VoiceMedia instance obtained for this
 * activity.
 */
package com.rennemex.dspsdk.act;

import com.rennemex.dspsdk.voice.VoiceMedia;

public abstract class VoiceBaseActivity extends BaseThemeActivity {

    protected void playFailedVoice() {
		VoiceMedia.getInstance(this).playVoice("sdk_voice_faild.wav");
    }

    protected void playSuccessVoice() {
		VoiceMedia.getInstance(this).playVoice("sdk_voice_success.wav");
    }

    protected void playPinVoice(){
		VoiceMedia.getInstance(this).playVoice("sdk_voice_pin.wav");
    }

    protected void playSelectDeviceVoice() {
		VoiceMedia.getInstance(this).playVoice("sdk_voice_selectbluetoothdevice.wav");
    }

    protected void playCardReadVoice() {
		VoiceMedia.getInstance(this).playVoice("sdk_voice_cardread.wav");
    }
}
