/*
 * Empty abstract class that declares no fields or methods.
 */
package com.rallero.ble.core.master;

public abstract class MasterBase {
}
