package com.fenrobex.point.app

import com.facebook.react.bridge.Promise

/**
 * 设备SSN回调
 */
class DeviceSsnCallback(promise: Promise, module: RecPointModule) :
  RecPointMapResultCallback(promise, module, "E_GET_SSN_FAILED", "获取设备SSN失败")
