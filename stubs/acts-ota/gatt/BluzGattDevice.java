package gatt;

import bluz.BluzDevice;

/** Stand-in for the ACTS OTA SDK (main scope): a device over GATT, whose writes fit the negotiated MTU. */
public interface BluzGattDevice extends BluzDevice {
    void setMtu(int mtu);
}
