/* Stand-in for the MoFang (com.mf.mpos) reader SDK's short-named listener (not served), as MoFangCSwiper
 * uses it: c connected, d disconnected, e waiting for a card, f timeout, g cancelled, a(String) card
 * type, a(int, String) error, a(16 values) card read. */
package com.mf.mpos.a;

public interface b {

    void a();

    void b();

    void c();

    void d();

    void e();

    void f();

    void g();

    void a(String encTrack, String maskedPAN, String expiryDate, int tk1Len, int tk2Len, int tk3Len,
           String randomNumber, String iccData, String serialNo, String cardSeqNo, String pinBlock, String psamId,
           String terminalId, boolean isIC, String cardInfo, String isOnline);

    void a(int msg, String info);

    void a(String cardType);
}
