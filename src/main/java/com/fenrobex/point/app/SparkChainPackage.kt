/*
 * Registers SparkChainModule with React Native: createNativeModules returns a list holding one new
 * SparkChainModule built on the given context, and createViewManagers returns an empty list, so no
 * native views are added.
 */
package com.fenrobex.point.app

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * React Native 包类：告诉 RN 注册 SparkChainModule。
 */
class SparkChainPackage : ReactPackage {

    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        return listOf(SparkChainModule(reactContext))
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        return emptyList()
    }
}
