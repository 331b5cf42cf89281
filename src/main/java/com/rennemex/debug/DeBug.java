package com.rennemex.debug;

/**
 * Debug switch of the SDKs: true selects the test servers (see dspsdk ApiConfig). Read once when
 * a class using it is initialized, from the Java system property "rennemex.debug".
 */
public final class DeBug {

    public static boolean isDebug = Boolean.parseBoolean(System.getProperty("rennemex.debug", "false"));

    private DeBug() {
    }
}
