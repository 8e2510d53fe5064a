package com.fenrobex.point.app

import com.facebook.react.bridge.Promise

/**
 * 存储信息回调
 */
class StorageInfoCallback(promise: Promise, module: RecPointModule) :
  RecPointMapResultCallback(promise, module, "E_GET_STORAGE_FAILED", "获取存储信息失败")
