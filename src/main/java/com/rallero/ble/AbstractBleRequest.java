/*
 * Empty abstract base type; it declares no fields or methods and cannot be instantiated.
 */
package com.rallero.ble;

public abstract class AbstractBleRequest {
}
