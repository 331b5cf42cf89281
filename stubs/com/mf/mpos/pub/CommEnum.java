/* Stand-in for the MoFang (com.mf.mpos) reader SDK's enums (not served): the values the drivers pass. */
package com.mf.mpos.pub;

public class CommEnum {

    public enum CONNECTMODE {
        BLUETOOTH
    }

    public enum TRANSTYPE {
        FUNC_SALE
    }
}
