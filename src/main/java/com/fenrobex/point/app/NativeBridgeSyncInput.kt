/*
 * Holds the sync inputs; the two derived properties copy deviceType and explicitDeviceType
 * unchanged.
 */
package com.fenrobex.point.app

/**
 * syncFile / wifiSyncFile 归一化后的输入。deviceType 为解析出的设备类型；explicitDeviceType 表示
 * 调用方显式给出了设备类型，只有这时才更新缓存的设备类型。
 */
class NativeBridgeSyncInput(
  val sessionId: Int,
  val size: Int,
  val scene: Int,
  deviceType: String,
  explicitDeviceType: Boolean
) {
  val normalizedDeviceType: String = deviceType
  val shouldUpdateCachedDeviceType: Boolean = explicitDeviceType
}
