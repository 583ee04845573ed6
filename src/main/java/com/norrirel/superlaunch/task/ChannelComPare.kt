/*
 * Implements Orange's candidate comparison for channel values; the four order rules share one
 * helper, and the negated rules invert their positive counterparts.
 */
package com.norrirel.superlaunch.task

import com.taobao.orange.ICandidateCompare

/**
 * Compares the client's channel with a rule's value: fuzzy is "contains"; the order rules compare
 * numbers as numbers and other text as text, and a null never matches them.
 */
class ChannelComPare : ICandidateCompare {

    /**
     * Two nulls count as equal here, and equalsNot is the exact negation of this.
     */
    override fun equals(clientVal: String?, serverVal: String?): Boolean {
        return clientVal == serverVal
    }

    override fun equalsNot(clientVal: String?, serverVal: String?): Boolean {
        return clientVal != serverVal
    }

    override fun fuzzy(clientVal: String?, serverVal: String?): Boolean {
        return clientVal != null && serverVal != null && clientVal.contains(serverVal)
    }

    /**
     * Because fuzzy is false when either side is null, fuzzyNot is true in that case.
     */
    override fun fuzzyNot(clientVal: String?, serverVal: String?): Boolean {
        return !fuzzy(clientVal, serverVal)
    }

    override fun greater(clientVal: String?, serverVal: String?): Boolean {
        return (order(clientVal, serverVal) ?: return false) > 0
    }

    override fun greaterEquals(clientVal: String?, serverVal: String?): Boolean {
        return (order(clientVal, serverVal) ?: return false) >= 0
    }

    override fun less(clientVal: String?, serverVal: String?): Boolean {
        return (order(clientVal, serverVal) ?: return false) < 0
    }

    override fun lessEquals(clientVal: String?, serverVal: String?): Boolean {
        return (order(clientVal, serverVal) ?: return false) <= 0
    }

    /**
     * Returns null if either side is null. When both sides parse as Long they are compared as
     * numbers, so "10" vs "9" gives a positive result, but "10" vs "9a" compares as text and gives
     * a negative one. Values too large for Long also fail to parse and fall back to text order.
     */
    private fun order(clientVal: String?, serverVal: String?): Int? {
        if (clientVal == null || serverVal == null) return null
        val client = clientVal.toLongOrNull()
        val server = serverVal.toLongOrNull()
        return if (client != null && server != null) client.compareTo(server) else clientVal.compareTo(serverVal)
    }
}
