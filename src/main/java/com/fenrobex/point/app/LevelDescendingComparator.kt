/*
 * Sorts Wi-Fi scan results strongest signal first by comparing their level values in reverse
 * order.
 */
package com.fenrobex.point.app

import android.net.wifi.ScanResult
import java.util.Comparator

class LevelDescendingComparator : Comparator<ScanResult> {
    override fun compare(o1: ScanResult, o2: ScanResult): Int {
        return compareValues(o2.level, o1.level)
    }
}
