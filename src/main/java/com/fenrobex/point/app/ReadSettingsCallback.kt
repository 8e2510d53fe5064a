package com.fenrobex.point.app

import com.facebook.react.bridge.Promise

/**
 * 读取通用设置回调
 */
class ReadSettingsCallback(promise: Promise, module: RecPointModule) :
  RecPointMapResultCallback(promise, module, "E_READ_SETTINGS_FAILED", "读取通用设置失败")
