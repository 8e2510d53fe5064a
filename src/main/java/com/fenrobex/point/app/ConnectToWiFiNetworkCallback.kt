package com.fenrobex.point.app

import android.net.ConnectivityManager

/**
 * WiFi连接回调（不处理任何网络事件）
 */
class ConnectToWiFiNetworkCallback : ConnectivityManager.NetworkCallback()
