package com.rennemex.dsscsdk.reader;

/**
 * A card reader driven through a vendor SDK that reports to a
 * {@link com.rennemex.dsscsdk.callback.SwiperCallback}.
 */
public interface CardReader {

    String getSerialNumber();

    void onPinEntered(int reserv1, String encPin);

    void startSale(String amount, String reserv, byte[] cardNo, String sessionKey, int timeout);

    boolean isSupported(String deviceName);

    void disconnect();

    void release();
}
