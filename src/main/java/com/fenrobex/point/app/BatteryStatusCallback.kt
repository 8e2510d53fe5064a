package com.fenrobex.point.app

import com.facebook.react.bridge.Promise

/**
 * 电池状态回调
 */
class BatteryStatusCallback(promise: Promise, module: RecPointModule) :
  RecPointMapResultCallback(promise, module, "E_GET_BATTERY_FAILED", "获取电池状态失败")
