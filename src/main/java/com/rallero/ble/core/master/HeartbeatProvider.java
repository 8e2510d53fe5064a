/*
 * Pluggable heartbeat that replaces the default one-byte write when set.
 */
package com.rallero.ble.core.master;

public interface HeartbeatProvider {

    boolean performHeartbeat(BleMaster master);

}
