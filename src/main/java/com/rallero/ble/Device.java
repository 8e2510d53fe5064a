/*
 * Plain serializable record of a device's public fields, compared and hashed by value. Signal
 * strength is kept apart from that identity.
 */
package com.rallero.ble;

import java.io.Serializable;
import java.util.Objects;

public class Device implements Serializable {

    public String name;
    public String address;
    public String no;
    public String sn;
    public int bindStatus;
    public String protocolVersion;
    public int rssi;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Device device = (Device) o;
        return bindStatus == device.bindStatus &&
                Objects.equals(name, device.name) &&
                Objects.equals(address, device.address) &&
                Objects.equals(no, device.no) &&
                Objects.equals(sn, device.sn) &&
                Objects.equals(protocolVersion, device.protocolVersion);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, address, no, sn, bindStatus, protocolVersion);
    }

    @Override
    public String toString() {
        return "Device{" +
                "name='" + name + '\'' +
                ", address='" + address + '\'' +
                ", no='" + no + '\'' +
                ", sn='" + sn + '\'' +
                ", bindStatus=" + bindStatus +
                ", protocolVersion='" + protocolVersion + '\'' +
                ", rssi=" + rssi +
                '}';
    }
}
