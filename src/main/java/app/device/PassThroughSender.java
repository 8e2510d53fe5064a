/*
 * Sends raw command bytes straight to BleClient.writeData, without the SubPackageUtil queuing,
 * reply lock or status handling that the other command classes use.
 */
package app.device;

import app.ble.BleClient;

public class PassThroughSender {
        public static volatile PassThroughSender instance;

        public PassThroughSender() {
        }

        public static PassThroughSender getInstance() {
            if (instance == null) {
                synchronized (PassThroughSender.class) {
                    if (instance == null) {
                        instance = new PassThroughSender();
                    }
                }
            }
            return instance;
        }

    public void sendRaw(byte[] command) {
            BleClient.getInstance().writeData(command);
        }
}
