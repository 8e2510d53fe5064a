/*
 * Declares no fields or methods, so instances hold no state.
 */
package com.yc.nadalsdk.bean;

public class UserPhysicalInfo {
}
