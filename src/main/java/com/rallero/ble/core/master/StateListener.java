/*
 * Callback that receives a BleMaster state name when the state changes.
 */
package com.rallero.ble.core.master;

public interface StateListener {

    void onStateChanged(BleMaster.StateName stateName);

}
