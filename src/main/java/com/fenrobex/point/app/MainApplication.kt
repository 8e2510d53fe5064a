/*
 * Gives React Native one host that builds the four listed native packages with developer support
 * turned off.
 */
package com.fenrobex.point.app

import android.app.Application
import com.arthenica.ffmpegkit.reactnative.FFmpegKitReactNativePackage
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage

/**
 * 应用入口：向 React Native 注册本应用的原生包
 */
class MainApplication : Application(), ReactApplication {

    /**
     * Created once per Application instance and returned by every getReactNativeHost call, so all
     * callers share one host.
     */
    private val mReactNativeHost: ReactNativeHost = object : ReactNativeHost(this) {
        override fun getUseDeveloperSupport(): Boolean = false

        override fun getPackages(): List<ReactPackage> = listOf(
            RecPointPackage(),
            SparkChainPackage(),
            YcyBridgePackage(),
            FFmpegKitReactNativePackage(),
        )
    }

    override fun getReactNativeHost(): ReactNativeHost = mReactNativeHost
}
