package com.fenrobex.point.app

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * React Native 包类：记录点的 Native 模块注册
 *
 * 这个类告诉 React Native 应用有一个 RecPointModule 的 Native 模块
 */
class RecPointPackage : ReactPackage {
    
    /**
     * 创建 Native 模块
     * 
     * @param reactContext React Native 上下文，用于访问应用资源
     * @return 包含 RecPointModule 的列表
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        // One RecPointModule is created per call, bound to the given context.
        return listOf(RecPointModule(reactContext))
    }

    /**
     * 创建视图管理器（这里不需要，返回空列表）
     * 
     * 视图管理器用于创建自定义 UI 组件，我们这里只有业务逻辑，不需要 UI
     * 
     * @param reactContext React Native 上下文
     * @return 空列表
     */
    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        // There are no native views. The return type is non-null, so this must be an empty list,
        // not null.
        return emptyList()
    }
}
