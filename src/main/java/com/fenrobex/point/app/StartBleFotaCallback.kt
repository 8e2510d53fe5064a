package com.fenrobex.point.app

import com.facebook.react.bridge.Promise

/**
 * BLE 固件升级结果回调
 */
class StartBleFotaCallback(promise: Promise, module: RecPointModule) :
  RecPointMapResultCallback(promise, module, "E_BLE_FOTA_FAILED", "BLE FOTA失败")
