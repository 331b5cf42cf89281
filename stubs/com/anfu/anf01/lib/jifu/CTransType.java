/* Stand-in for the AnFu (com.anfu.anf01) reader SDK's transaction type (not served). */
package com.anfu.anf01.lib.jifu;

public enum CTransType {
    TRADE
}
