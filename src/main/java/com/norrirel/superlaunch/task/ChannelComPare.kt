package com.norrirel.superlaunch.task

import com.taobao.orange.ICandidateCompare

/**
 * Every operator except equalsNot returns plain string equality, so two nulls match.
 */
class ChannelComPare : ICandidateCompare {

    override fun equals(clientVal: String?, serverVal: String?): Boolean {
        return clientVal == serverVal
    }

    override fun equalsNot(clientVal: String?, serverVal: String?): Boolean {
        return clientVal != serverVal
    }

    override fun fuzzy(clientVal: String?, serverVal: String?): Boolean {
        return clientVal == serverVal
    }

    override fun fuzzyNot(clientVal: String?, serverVal: String?): Boolean {
        return clientVal == serverVal
    }

    override fun greater(clientVal: String?, serverVal: String?): Boolean {
        return clientVal == serverVal
    }

    override fun greaterEquals(clientVal: String?, serverVal: String?): Boolean {
        return clientVal == serverVal
    }

    override fun less(clientVal: String?, serverVal: String?): Boolean {
        return clientVal == serverVal
    }

    override fun lessEquals(clientVal: String?, serverVal: String?): Boolean {
        return clientVal == serverVal
    }
}
