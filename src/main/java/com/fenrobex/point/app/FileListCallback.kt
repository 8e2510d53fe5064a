/*
 * Bridges a device's file-list reply to JavaScript. A failure rejects the promise with
 * E_GET_FILES_FAILED and the cause's message. A success resolves one map holding a fileList array,
 * with one map per item, and a count.
 */
package com.fenrobex.point.app

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.rallero.ble.Callback
import com.rallero.ble.FilesItems

/**
 * 文件列表回调：resolve {fileList: [{sessionId, fileSize, scene, createTime}], count}
 */
class FileListCallback(
  private val promise: Promise
) : Callback<FilesItems> {
  override fun onError(t: Throwable) {
    promise.reject("E_GET_FILES_FAILED", "获取文件列表失败: ${t.message}", t)
  }

  override fun onSuccess(filesItems: FilesItems) {
    val result = Arguments.createMap()
    val fileList = Arguments.createArray()
    // A null item list still resolves, with an empty fileList. The count always comes from the
    // reply, not from the array's size.
    filesItems.items?.forEach { item ->
      val fileMap = Arguments.createMap().apply {
        putInt("sessionId", item.sessionId)
        putInt("fileSize", item.size)
        putInt("scene", item.scene.toInt())
        putDouble("createTime", item.sessionId.toDouble())
      }
      fileList.pushMap(fileMap)
    }
    result.putArray("fileList", fileList)
    result.putInt("count", filesItems.count)
    promise.resolve(result)
  }
}
