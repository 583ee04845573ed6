/*
 * Holds one shared, lazily created account session, which counts as logged in only when sid is
 * non-empty.
 */
package com.r2.diablo.arch.biz.account

class AccountInfo {

    //用户sid
    var sid:String? = null

    //用户是否登录
    fun isLogin():Boolean {
        return !sid.isNullOrEmpty()
    }
    companion object{
        val instance : AccountInfo by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            AccountInfo()
        }
    }
}
