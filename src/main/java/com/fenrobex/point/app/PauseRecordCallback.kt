package com.fenrobex.point.app

import com.facebook.react.bridge.Promise

/**
 * 暂停录音回调
 */
class PauseRecordCallback(promise: Promise, module: RecPointModule) :
  RecPointMapResultCallback(promise, module, "E_PAUSE_RECORD_FAILED", "暂停录音失败")
