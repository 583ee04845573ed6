/*
 * Builds a log event that feeds two sinks: each setter copies its non-null value into statMap as a
 * string and, unless onlyTech is set, also passes it to the MetaLogBuilder parent. Each commit
 * method tags statMap with an event type, hands it to TechMonitor.commit when needTech is true,
 * then runs the parent commit unless onlyTech. Setters return this so calls chain before the final
 * commit.
 */
package com.r2.diablo.arch.mpass.base.stat

import com.r2.diablo.sdk.metalog.MetaLogBuilder

/**
 * 9game 业务方埋点Builder
 *
 * Values are also collected into statMap for the tech monitor; with onlyTech the
 * MetaLogBuilder itself is not fed.
 */
class MGMetaLogBuilder(private val onlyTech: Boolean = false) : MetaLogBuilder(){
    /**
     * TechMonitor.commit adds client fields and a timestamp into this same map, so a second commit
     * resends them along with the new event type.
     */
    val statMap = hashMapOf<String, String?>()
    /**
     * When false, commits skip TechMonitor; with onlyTech also set, a commit sends nothing.
     */
    var needTech: Boolean = true

    fun addAction(action: String?): MGMetaLogBuilder {
        // A null action is left out of statMap but still passed to the parent.
        action?.let {
            statMap[KEY_ACTION] = it
        }

        if (!onlyTech) {
            super.add(KEY_ACTION, action)
        }
        return this
    }

    override fun commitToCustom() {
        statMap[KEY_EVENT_TYPE] = "custom"
        if (needTech) {
            TechMonitor.commit(statMap)
        }
        if (!onlyTech) {
            super.commitToCustom()
        }
    }

    override fun commitToDeveloper() {
        statMap[KEY_EVENT_TYPE] = "dev"
        if (needTech) {
            TechMonitor.commit(statMap)
        }
        if (!onlyTech) {
            super.commitToDeveloper()
        }
    }

    override fun commitToWidgetClick() {
        statMap[KEY_EVENT_TYPE] = "click"
        if (needTech) {
            TechMonitor.commit(statMap)
        }
        if (!onlyTech) {
            super.commitToWidgetClick()
        }
    }

    override fun commitToWidgetExpose() {
        statMap[KEY_EVENT_TYPE] = "expose"
        if (needTech) {
            TechMonitor.commit(statMap)
        }
        if (!onlyTech) {
            super.commitToWidgetExpose()
        }
    }

    fun disableTech() : MGMetaLogBuilder{
        needTech = false
        return this;
    }

    override fun addSpmA(spma: String?): MGMetaLogBuilder {
        spma?.let {
            statMap[KEY_SPM_A] = it
        }
        if (!onlyTech) {
            super.addSpmA(spma)
        }
        return this
    }

    override fun addSpmB(spmb: String?): MGMetaLogBuilder {
        spmb?.let {
            // Stored under module rather than spmb, so TechMonitor.commit still fills spmb from
            // the current page node when one exists.
            statMap[KEY_MODULE] = it
        }
        if (!onlyTech) {
            super.addSpmB(spmb)
        }
        return this
    }

    override fun addSpmC(spmc: String?): MGMetaLogBuilder {
        spmc?.let {
            statMap[KEY_SPM_C] = it
        }
        if (!onlyTech) {
            super.addSpmC(spmc)
        }
        return this
    }

    override fun addSpmD(spmd: String?): MGMetaLogBuilder {
        spmd?.let {
            statMap[KEY_SPM_D] = it
        }
        if (!onlyTech) {
            super.addSpmD(spmd)
        }
        return this
    }

    override fun isVirtualPage(isVirtualPage: Boolean): MGMetaLogBuilder {
        // Only a true flag is recorded in statMap.
        if (isVirtualPage) {
            statMap["isVirtualPage"] = isVirtualPage.toString()
        }
        if (!onlyTech) {
            super.isVirtualPage(isVirtualPage)
        }
        return this
    }

    override fun add(data: Map<String, String>?): MGMetaLogBuilder {
        data?.let {
            // Entries overwrite existing keys of the same name, including ones set by the typed
            // setters.
            statMap.putAll(data)
        }
        if (!onlyTech) {
            super.add(data)
        }
        return this
    }

    override fun add(key: String?, value: Any?): MGMetaLogBuilder {
        // Non-string values are kept as their toString(); for example add("position", 3) stores
        // "3".
        if (key != null && value != null) {
            statMap[key] = value.toString()
        }
        if (!onlyTech) {
            super.add(key, value)
        }
        return this
    }
}
