package com.brivovia.pre.lib.network;

/**
 * @description SDKServer的响应结构中的字段key
 */
public class ResponseKey {

    /** 数据节点 */
    public static final String DATA = "data";

    /** 状态节点 */
    public static final String STATE = "state";

    /** 状态码 */
    public static final String CODE = "code";

    /** 状态描述信息 */
    public static final String MSG = "msg";
    
    /** 请求id **/
    public static final String ID = "id";

    /** 客服端ID **/
    public static final String CLIENT_IDENTITY = "client_identity";
}
