package com.fenrobex.point.app

import com.facebook.react.bridge.Promise

/**
 * 恢复录音回调
 */
class ResumeRecordingCallback(promise: Promise, module: RecPointModule) :
  RecPointMapResultCallback(promise, module, "E_RESUME_RECORD_FAILED", "恢复录音失败")
