/*
 * Holds one process-wide statistics callback and forwards DNS statistics to it; a report is
 * dropped when no callback is registered.
 */
package com.r2.diablo.arch.component.maso.core.adapter;

public class NGStat {

    /** 注册的统计回调 */
    static private IStatFunc statFunc;
    public static abstract interface IStatFunc {
        /**
         * 回调函数提供域名解析的统计信息
         */
        void statMasoDns(int protocol, String dName, String reqPath, int port,
                         int rc, int allTime);
    }



    /**
     * 注册统计回调函数
     * @param iss IStatFunc 更新函数入口
     * @return 统计函数成功 | 失败
     */
    static synchronized public boolean registerStat(IStatFunc iss)
    {
        // A null callback is refused, and any previous registration stays in place.
        if(null==iss){
            return false;
        }

        statFunc = iss;
        return true;
    }

    static public void statMasoDns(int protocol, String dName,
                                          String reqPath, int port,
                                          int rc, int allTime){
        // Copying the field to a local variable means the null check and the call use the same
        // callback even if registerStat replaces it in between.
        IStatFunc func = statFunc;
        if(null!=func){
            func.statMasoDns(protocol,dName,reqPath,port, rc,allTime);
        }
    }

}
