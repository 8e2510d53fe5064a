/*
 * Orders audio record snapshots by their sessionId read as a number, with ids that fail to parse
 * sorting first.
 */
package com.fenrobex.point.app

import java.util.Comparator

class AudioSessionIdComparator : Comparator<YcyBridgeModule.AudioRecordSnapshot> {
    override fun compare(o1: YcyBridgeModule.AudioRecordSnapshot, o2: YcyBridgeModule.AudioRecordSnapshot): Int {
        return compareValues(o1.sessionId.toLongOrNull() ?: Long.MIN_VALUE, o2.sessionId.toLongOrNull() ?: Long.MIN_VALUE)
    }
}
