/*
 * Turns an HTTP status code and raw response bytes into an NGResponse carrying a success flag, a
 * state and a result JSON object. parse rejects any status other than 200 first. For a 200 it
 * decodes the body with fastjson, unwraps an mtop envelope to its data object, and reads the data
 * and state blocks from that. Success means the state code lies from RESPONSE_CODE_SUCCESS up to
 * but not including RESPONSE_CODE_SUCCESS_MAX. Bad bodies never throw out of parse; they yield a
 * failed response with an NGCode state. State pairs a type prefix with a numeric code, and
 * mappingCode joins these with the HTTP status and the mtop return code.
 */
package com.r2.diablo.arch.mpass.base.net.adapter

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONException
import com.alibaba.fastjson.JSONObject
import com.r2.diablo.arch.library.base.GlobalConfig
import com.r2.diablo.arch.library.base.log.L
import mtopsdk.mtop.util.MtopStatistics

class NGResponse {

    companion object {
        private const val RESPONSE_KEY_API = "api"
        private const val RESPONSE_KEY_RET = "ret"
        private const val RESPONSE_KEY_DATA = "data"

        private const val RESPONSE_KEY_RESPONSE_CODE = "responseCode"
        private const val RESPONSE_KEY_IS_SUCCESS = "isSuccess"
        private const val RESPONSE_KEY_STATE = "state"
        private const val RESPONSE_KEY_CODE = "code"
        private const val RESPONSE_KEY_MSG = "msg"
        const val RESPONSE_KEY_DESC = "desc"

        /**
         * State codes in the range RESPONSE_CODE_SUCCESS inclusive to RESPONSE_CODE_SUCCESS_MAX
         * exclusive mark success, and only HTTP status 200 gets its body parsed.
         */
        @JvmField
        val RESPONSE_CODE_SUCCESS_HTTP = 200
        @JvmField
        val RESPONSE_CODE_SUCCESS = 2000000
        @JvmField
        val RESPONSE_CODE_SUCCESS_MAX = 3000000


        /**
         * A body counts as an mtop envelope only when both the api and ret keys hold non-null
         * values.
         */
        private fun isMtopResponse(responseJson: JSONObject?): Boolean {
            return responseJson != null && responseJson.get(RESPONSE_KEY_API) != null && responseJson.get(RESPONSE_KEY_RET) != null
        }

        /**
         * For an mtop envelope the payload sits under its data key, and any other body is used as
         * it is.
         */
        private fun obtainNgResponseJson(responseJson: JSONObject): JSONObject {
            if (isMtopResponse(responseJson)) {
                return responseJson.getJSONObject(RESPONSE_KEY_DATA)
            }
            return responseJson
        }

        /**
         * Exceptions from body parsing are caught here and turned into a failed response with an
         * NGCode state.
         */
        fun parse(responseCode: Int, data: ByteArray?): NGResponse {
            val response = NGResponse()

            //http 网络层请求首先是否成功
            if (responseCode != RESPONSE_CODE_SUCCESS_HTTP) {
                // Any other status, such as 404 or 500, skips the body entirely and is reported as
                // a network error.
                response.responseCode = responseCode
                response.isSuccess = false
                response.state = NGCode.ANDROID_SYS_NETWORK_ERROR
                return response
            }
            try {
                // A null body throws here and lands in the Throwable handler, which reports it as
                // a convert error.
                val responseStr = String(data!!)
                L.s("NGResponse responseStr=$responseStr")
                //解析response 数据协议层
                val responseJson = JSON.parseObject(responseStr)
                val ngResponseJson = obtainNgResponseJson(responseJson)//mtop
                //兼容mtopResponse 的处理
                response.setOriginJson(ngResponseJson)


                var dataJSONObject: JSONObject? = null
                try {
                    // When data exists but is not a JSON object, the cast fails and the whole
                    // payload object is cloned as the result instead.
                    dataJSONObject = ngResponseJson.getJSONObject(RESPONSE_KEY_DATA)
                } catch (ignored: ClassCastException) {
                    if (ngResponseJson.containsKey(RESPONSE_KEY_DATA)) {
                        dataJSONObject = ngResponseJson.clone() as JSONObject
                    }
                }

                var resutlJSONObject = dataJSONObject
                // A missing data block becomes an empty object, so result is never null once
                // parsing succeeds.
                if (resutlJSONObject == null) {
                    resutlJSONObject = JSONObject()
                }

                val stateJsonObj = ngResponseJson.get(RESPONSE_KEY_STATE)
                if (stateJsonObj == null) {
                    response.responseCode = responseCode
                    val stateJSON = ngResponseJson.getJSONObject(RESPONSE_KEY_STATE)
                    if (stateJSON != null && stateJSON.getInteger(RESPONSE_KEY_CODE) != null) {



                        val codeInt = stateJSON.getIntValue(RESPONSE_KEY_CODE)
                        val msgStr = stateJSON.getString(RESPONSE_KEY_MSG)

                        val stateObj = State(codeInt, msgStr)
                        stateObj.descTip = stateJSON.getString(RESPONSE_KEY_DESC)

                        response.state = stateObj
                        response.isSuccess = (stateObj.code >= RESPONSE_CODE_SUCCESS && stateObj.code < RESPONSE_CODE_SUCCESS_MAX)
                        response.result = resutlJSONObject
                    } else {//客户端默认返回blank
                        // Without a usable state block the response falls back to the blank state,
                        // and that state's own code decides isSuccess.
                        response.state = NGCode.ANDROID_SYS_STATE_BLANK
                        response.isSuccess = (NGCode.ANDROID_SYS_STATE_BLANK.code >= RESPONSE_CODE_SUCCESS && NGCode.ANDROID_SYS_STATE_BLANK.code < RESPONSE_CODE_SUCCESS_MAX)
                        response.result = resutlJSONObject
                    }
                } else {
                    val stateJSONObject = ngResponseJson.getJSONObject(RESPONSE_KEY_STATE)
                    // A state block with no code fails when the null is unboxed into State's Int
                    // parameter, and the Throwable handler reports this as a convert error.
                    val codeInt = stateJSONObject.getInteger(RESPONSE_KEY_CODE)
                    val msgStr = stateJSONObject.getString(RESPONSE_KEY_MSG)

                    val stateObj = State(codeInt, msgStr)
                    stateObj.descTip = stateJSONObject.getString(RESPONSE_KEY_DESC)

                    response.responseCode = responseCode
                    // Example: code 2000000 counts as success, while 1999999 or 3000000 does not.
                    response.isSuccess = (stateObj.code >= RESPONSE_CODE_SUCCESS && stateObj.code < RESPONSE_CODE_SUCCESS_MAX)
                    response.state = stateObj
                    response.result = resutlJSONObject
                }

                return response
            } catch (jsonException: JSONException) {
                // Malformed body text maps to the JSON parse error state.
                L.e(jsonException)
                response.responseCode = responseCode
                response.isSuccess = false
                response.state = NGCode.ANDROID_SYS_JSONDATA_PARSE_ERROR
            } catch (throwable: Throwable) {
                L.e(throwable)
                response.responseCode = responseCode
                response.isSuccess = false
                response.state = NGCode.ANDROID_SYS_NETWORK_REQUEST_CONVERT_ERROR
            }

            return response
        }
    }

    /**
     * Holds the HTTP status passed to parse, so every parsed body has 200 here.
     */
    var responseCode: Int = 0
    private var originJson: JSONObject? = null
    var isSuccess: Boolean = false
    var state: State? = null
    var result: JSONObject? = null
    /**
     * Set only by setStatisticsStr, from the mtop trace id.
     */
    var eagleEyeId: String? = null
        private set
    var isCache: Boolean = false//是否来自缓存


    fun getOriginJson(): JSONObject? {
        return originJson
    }

    fun setOriginJson(originJson: JSONObject?) {
        this.originJson = originJson
    }

    /**
     * 编码规则  [responseCode type code#mtopRetCode]
     */
    val mappingCode: String
        get() {
            // Example: status 200, type AES, code 5000001 and mtopRetCode null give
            // 200AES5000001#null. State must be set or this throws.
            val codeStr = String.format("%s%s%s#%s", responseCode,
                    state!!.type, state!!.code, state!!.mtopRetCode)
            return codeStr
        }

    /**
     * This is an unchecked cast: the caller picks T, and a mismatched type fails where the value
     * is used. result must be non-null.
     */
    operator fun <T> get(key: String?): T? {
        return result!![key] as T
    }

    override fun toString(): String {
        return JSON.toJSONString(this)
    }

    class State {
        var type: String? = null//code type #1 local type #2 remote

        var code: Int = 0
        var msg: String
        //mtopRentCode
        var mtopRetCode: String? = null
        //描述
        var descTip: String? = null

        /**
         * The type prefix followed by the code, so AES and 10000 give AES10000.
         */
        val retCode: String
            get() = String.format("%s%s", type, code)

        constructor(
                code: Int, msg: String) {
            // A state built from a bare code is tagged as a service error.
            this.type = ANDROID_ERROR_OF_SERVICE
            this.code = code
            this.msg = msg
        }

        constructor(type: String?, code: Int, msg: String, desc: String?) {
            this.type = type
            this.code = code
            this.msg = msg
            // The fourth argument is stored as the mtop return code, not as descTip.
            this.mtopRetCode = desc
        }

        /**
         * API error code#10000  --> remote AES10000 ；  local AEC10000
         * API error code 兼容本地错误码接口
         *
         * @param mappingCode
         */
        constructor(mappingCode: String, msg: String, desc: String?) {
            try {
                // Stripping all digits leaves the prefix, and splitting on that prefix leaves the
                // number: AEC10000 gives type AEC and code 10000.
                type = mappingCode.replace("[0-9]+".toRegex(), "")
                code = Integer.parseInt(mappingCode.split(type!!).toTypedArray()[1])
            } catch (throwable: Throwable) {
            }

            // Any failure above is swallowed, which leaves code at 0 while msg and the mtop code
            // are still set.
            this.msg = msg
            this.mtopRetCode = desc
        }


        override fun toString(): String {
            return JSON.toJSONString(this)
        }

        companion object {
            const val ANDROID_ERROR_OF_SERVICE = "AES"//服务错误
            const val ANDROID_ERROR_OF_CLIENT = "AEC"//客户端错误（异常错误）
        }
    }


    fun setStatisticsStr(statistics: MtopStatistics?) {
        // A null statistics leaves eagleEyeId untouched, and the trace line is logged only in
        // debug builds.
        statistics?.let {
            this@NGResponse.eagleEyeId = statistics.eagleEyeTraceId
            if (GlobalConfig.DEBUG) {
                L.e("mtop - api:" + statistics.apiKey + "eagleEyeTraceId#" + eagleEyeId)
            }
        }
    }
}
