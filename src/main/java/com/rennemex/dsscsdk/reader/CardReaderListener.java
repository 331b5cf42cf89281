/*
 * Abstract base that turns card-reader driver callbacks into string events, sending each through
 * onEvent or onErrorEvent with the current readerType. Three callbacks also drive the swipe
 * through the ReaderStateListener set by setStateListener. A bonded reader calls onConnected, a
 * received KSN calls onSendRequested, and reportCardInfo calls onRecordComplete before packing
 * card data into JSON for onCardData. These three need a state listener set first, since a call
 * through a null field throws.
 */
package com.rennemex.dsscsdk.reader;

import com.rennemex.debug.log.Logger;

import org.json.JSONObject;

/**
 * A card reader listener that forwards each reader callback as an event
 */
public abstract class CardReaderListener {
    /**
     * Sent with every event; stays "blueTooth" until setReaderType changes it.
     */
    protected String readerType = "blueTooth";
    private ReaderStateListener stateListener;

    /**
     * Event callback
     *
     * @param readerType reader type
     * @param event      event
     * @param message    detail info
     */
    public abstract void onEvent(String readerType, String event, String message);

    public void notifyBluetoothBounded() {
        onEvent(readerType, "onBluetoothBounded", "");
        stateListener.onConnected();
    }

    public void notifyBluetoothBounding() {
        onEvent(readerType, "onBluetoothBounding", "");
    }

    public void notifyKsnCompleted(String ksn) {
        Logger.info("onGetKsnCompleted,ksn=%s", ksn);
        onEvent(readerType, "onGetKsnCompleted", ksn);
        // Receiving the KSN is the signal to push trade data to the reader.
        stateListener.onSendRequested();
    }

    public void notifyWaitingForSwipe() {
        onEvent(readerType, "onWaitingForCardSwipe", "");
    }

    /**
     * Event Error
     *
     * @param readerType reader type
     * @param event      event
     * @param message    detail info
     */
    public abstract void onErrorEvent(String readerType, String event, String message);

    public void notifyError(int errorCode, String errorMsg) {
        Logger.debug("onError,errorCode=%s;errorMsg=%s", errorCode, errorMsg);
        // Only the numeric code reaches the subscriber; the message text is logged but not
        // forwarded.
        onErrorEvent(readerType, "onError", "" + errorCode);
    }

    public void notifyConnectTimeout() {
        onErrorEvent(readerType, "onConnectTimeout", "");
    }

    public void notifyDetectTrack() {
        onErrorEvent(readerType, "onDetectTrack", "");
    }

    public void notifyDetectIC() {
        onEvent(readerType, "onDetectIC", "");
    }

    public void notifyDecodingStart() {
        onEvent(readerType, "onDecodingStart", "");
    }

    public void notifyDecodeError(int retry) {
        onErrorEvent(readerType, "onDecodeError", "");
    }

    public void notifySwipeTimeout() {
        onErrorEvent(readerType, "onSwipeCardTimeout", "");
    }

    public void notifyInterrupted() {
        onErrorEvent(readerType, "onInterrupted", "");
    }

    public void notifyTradeCancel() {
        onErrorEvent(readerType, "onTradeCancel", "");
    }

    /**
     * Raw device data callback, does nothing by default
     */
    public void handleRawData(
            int ServerVersion, byte[] ksn_hex, byte[] DeviceId_hex) {
    }


    /**
     * Packs the card info into JSON and passes it to {@link #onCardData}.
     * The packed card info string is built by {@link CardDataPacker#buildPacket}.
     */
    public void reportCardInfo(String cardSerialId, String ksn, String trackInfo,
                               int version, int hardWareMod, int hand_brush_id,
                               String cardno, String firmWareVer, String encStr, String randomStr, String mainfirmUpg, String icData, String encryptedCardInfo, boolean isLowPower,
                               String cardType, String handBrushWay, String type, String afterDecodeByte, String iBountyDataDeviceType) {
        try {
            // Runs before the null check, so record completion fires even when the card fields are
            // incomplete.
            stateListener.onRecordComplete();
            // A missing required field becomes an exception, so the outer catch reports
            // onInterrupted through onEvent rather than onErrorEvent.
            if (ksn == null || trackInfo == null || cardno == null || iBountyDataDeviceType == null || firmWareVer == null || encStr == null || icData == null) {
                throw new NullPointerException();
            }
            //analysis
            CardDataPacker cardDataPacker = new CardDataPacker(type, afterDecodeByte);
            // JSON keys do not mirror the parameter names: "randomNumber" holds cardno and
            // "icData" holds encryptedCardInfo.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ksn", ksn);
            jsonObject.put("trackInfo", trackInfo);
            jsonObject.put("randomNumber", cardno);
            jsonObject.put("handBrushWay", handBrushWay);
            jsonObject.put("icData", encryptedCardInfo);
            jsonObject.put("deviceType", iBountyDataDeviceType);
            try {
                // Arguments shift here: icData fills the packer's mainfirmUpg slot and
                // encryptedCardInfo its IC slot, while type becomes the packer's prefix and
                // afterDecodeByte its deviceType.
                jsonObject.put("cardInfoStr", cardDataPacker.buildPacket(cardSerialId, ksn, trackInfo, version, hardWareMod, hand_brush_id, cardno, firmWareVer, encStr, randomStr, icData, encryptedCardInfo));
                String carInfo_json = jsonObject.toString();
                // The subscriber gets the JSON, with cardType and firmWareVer in the trackInfo and
                // accHardWareVer slots.
                onCardData(carInfo_json, cardType, firmWareVer);
            } catch (Exception e) {
                Logger.info("获取cardInfo异常!!", "");
                onEvent(readerType, "onInterrupted", "读卡异常");
            }

        } catch (Exception e) {
            Logger.info("获取cardInfo异常!!", "");
            onEvent(readerType, "onInterrupted", "读卡异常");
        }
    }

    public abstract void onCardData(String carInfo_json, String trackInfo, String accHardWareVer);

    public void setReaderType(String type) {
        this.readerType = type;
    }

    /**
     * The session calls this when it starts connecting, replacing any earlier state listener.
     */
    public void setStateListener(ReaderStateListener stateListener) {
        this.stateListener = stateListener;
    }
}
