/* Stand-in for the MoFang (com.mf.mpos) reader SDK's short-named enums (not served): b connect mode,
 * i transaction type. */
package com.mf.mpos.c;

public class a_2 {

    public enum b {
        BLUETOOTH
    }

    public enum i {
        FUNC_SALE
    }
}
