package com.rennemex.dsscsdk.driver;

/**
 * Implementations are built reflectively by SwipeSession and must offer a constructor taking
 * (Context, CardReaderListener).
 */
public interface DeviceDriver {

    /**
     * Start payment with the given trade data
     *
     * @param payAmount           amount
     * @param orderNum            order label
     * @param Krpin               random number bytes
     * @param originOrderNum      order NO
     * @param paymentTimeouSecond Timeout
     */
    void startPayment(String payAmount, String orderNum, byte[] Krpin,
                      String originOrderNum, int paymentTimeouSecond);

    /**
     * Connect to the card reader
     *
     * @param timeoutSeconds connect timeout
     * @param address        Bluetooth address of the reader
     */
    void connectDevice(int timeoutSeconds, String address);

    /**
     * Cancel payment
     */
    public void cancel();

    /**
     * Disconnect card reader
     */
    public void close();

    /**
     * Get firmware version information
     */
    public String getVersion();

}
