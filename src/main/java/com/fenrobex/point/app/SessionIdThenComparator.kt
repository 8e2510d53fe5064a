/*
 * Chains a tie-breaker onto another comparator. When the previous comparator reports equal,
 * snapshots are ordered by sessionId as plain strings, so "10" sorts before "9".
 */
package com.fenrobex.point.app

import java.util.Comparator

class SessionIdThenComparator(
    private val previous: Comparator<YcyBridgeModule.AudioRecordSnapshot>
) : Comparator<YcyBridgeModule.AudioRecordSnapshot> {
    override fun compare(o1: YcyBridgeModule.AudioRecordSnapshot, o2: YcyBridgeModule.AudioRecordSnapshot): Int {
        val firstCompare = previous.compare(o1, o2)
        if (firstCompare != 0) {
            return firstCompare
        }
        return compareValues(o1.sessionId, o2.sessionId)
    }
}
