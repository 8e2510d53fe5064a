package com.fenrobex.point.app

import com.facebook.react.bridge.Promise

/**
 * 通用信息回调
 */
class CommonInfoCallback(promise: Promise, module: RecPointModule) :
  RecPointMapResultCallback(promise, module, "E_GET_INFO_FAILED", "获取通用信息失败")
