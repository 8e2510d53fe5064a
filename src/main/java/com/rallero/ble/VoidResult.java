/*
 * One shared instance; the private constructor prevents any other, so instances can be compared by
 * identity.
 */
package com.rallero.ble;

public final class VoidResult {

    public static final VoidResult INSTANCE = new VoidResult();

    private VoidResult() {
    }
}
