/*
 * Keeps process-wide game environment values. Package name and id have fixed defaults and game
 * name can be set, while build id and mTopEnv read DiablobaseApp options on every get.
 */
package com.r2.diablo.arch.biz.env

import com.r2.diablo.base.DiablobaseApp
import com.r2.diablo.base.DiablobaseOptions

object EnvironmentInfo {

     //游戏包名
     var gamePkgName:String = "com.yjl2.offical.dianhun.selberix"
     //游戏id
     var gameId:Int = 3112663
     //游戏名称
     var gameName: String? = null
     /**
      * Evaluated once, when the object is first touched, so DiablobaseApp must be ready by then.
      */
     private var config: DiablobaseOptions = DiablobaseApp.getInstance().options

    // build id
    var buildId: String? = null
        get() = DiablobaseApp.getInstance().options.buildId
        set(value) { field = value }

    var mTopEnv: Int? = null
        get() = DiablobaseApp.getInstance().options.mTopEnv
        set(value) { field = value }
}
