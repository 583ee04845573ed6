/*
 * Shared key names and fixed values for log events, a start-time baseline, and a helper that
 * attaches an error code and message to a builder. MGMetaLogBuilder and TechMonitor read several
 * of these keys, so changing a value changes what gets reported.
 */
package com.r2.diablo.arch.mpass.base.stat

import android.os.SystemClock

import com.r2.diablo.sdk.metalog.MetaLogBuilder

/**
 *  Action value
 */
const val KEY_AD_VIDEO = "ad_video"
/**
 * Hyphenated spelling; a separate key from KEY_AD_VIDEO, not an alias.
 */
const val KEY_AD_VIDEO_2 = "ad-video"
const val KEY_KEYWORD = "keyword"
const val KEY_RECOMMEND = "recommend"
const val KEY_MORE = "more"
const val KEY_HISTORY = "history"
const val KEY_SET_PRIVACY = "set-privacy"
const val KEY_REAL_NAME_STATE = "real_name_state"

const val KEY_GAME_ENTRANCE = "entrance"
const val KEY_CARD_MORE = "card-more"
const val KEY_CARD_ID = "card_id"
const val KEY_CARD_TYPE = "card_type"
const val KEY_CARD_POSITION = "card_position"
const val KEY_CARD_TITLE = "card_title"

const val KEY_SEARCH_BUTTON = "search-button"
const val KEY_EXCHANGE = "exchange"
const val KEY_AD = "ad"
const val KEY_COIN = "coin"

/**
 * Domain value
 */
const val KEY_GAME = "game"


const val KEY_TASK_ID = "task_id"
const val KEY_TASK_TYPE = "task_type"
const val KEY_TASK_NAME = "task_name"


const val KEY_GAME_ID = "game_id"
const val KEY_GAME_NAME = "game_name"
const val KEY_PLATFORM_GAME_ID = "platform_game_id"
const val KEY_PLATFORM_ID = "platform_id"
const val KEY_PLATFORM_NAME = "platform_name"
const val KEY_CATEGORY = "category"
const val KEY_CATEGORY_ID = "category_id"


/**
 * Scope value
 */
const val KEY_IS_REGISTER = "is_register"



/**
 * 基础参数
 */
const val KEY_CODE = "code"
const val KEY_MESSAGE = "message"
/**
 * MGMetaLogBuilder.addSpmB records its value under this key in statMap.
 */
const val KEY_MODULE = "module"
/**
 * When absent at commit, TechMonitor copies the spmc value here.
 */
const val KEY_ACTION = "action"
const val KEY_POSITION = "position"
/**
 * Set to custom, dev, click or expose by the matching commit method.
 */
const val KEY_EVENT_TYPE = "event_type"
const val KEY_TYPE = "type"

const val KEY_UID = "uid"
const val KEY_VIEW_HASH = "view_hash"
const val KEY_LENGTH = "length"
const val KEY_COST_TIME = "cost_time"
/**
 * spma and spmb are filled from the current page node by TechMonitor when missing.
 */
const val KEY_SPM_A = "spma"
const val KEY_SPM_B = "spmb"
const val KEY_SPM_C = "spmc"
const val KEY_SPM_D = "spmd"


const val KEY_MG_LOGIN = "mg_login"
const val KEY_SDK_LOGIN = "sdk_login"

const val KEY_TOP_BAR = "top-bar"
const val KEY_MINE = "mine"
const val KEY_ACCOUNT = "account"
const val KEY_ACCOUNT_SECURITY = "account-security"
const val KEY_SEARCH = "search"
const val KEY_HISTORY_CLEAR = "history-clear"
const val KEY_SEARCH_RESULT = "result"
const val KEY_CLOSE = "close"
const val KEY_BACK = "back"

const val KEY_EMPTY = "empty"


/**
 *  自定义： 作为特殊值
 */
const val KEY_WELFARE = "welfare"
const val KEY_CARD = "card"
const val KEY_MOBILE = "mobile"


const val MG_SPM_A = "9game_sdk"


/**  耗时参数 */
const val KEY_CT_START = "ct_start"
const val KEY_CT_END = "ct_end"

const val KEY_TASK_AMOUNT = "amount"
const val KEY_GAME_POSITION = "game_position"

/**
 * Read from the uptime clock once, when this file's top-level state is first initialized, not at
 * each event; being a var, callers may reset it.
 */
var CT_START_TIME: Long = SystemClock.uptimeMillis()

/**
 * Calls dispatch to the receiver's overrides, so on an MGMetaLogBuilder the code and a non-null
 * message also reach statMap; code 500 is stored as "500".
 */
fun MetaLogBuilder.withFailure(code: Int, message: String?): MetaLogBuilder {
    return add(KEY_CODE, code).add(KEY_MESSAGE, message)
}
