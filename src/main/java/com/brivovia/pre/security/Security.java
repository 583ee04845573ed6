package com.brivovia.pre.security;

/**
 * 定义数据加解密接口
 */
public interface Security {

    /**
     * 加密方法
     *
     * @param data 明文数据
     * @return 加密后的数据
     */
    public byte[] encrypt(byte[] data) throws Exception;

    /**
     * 解密方法
     *
     * @param data 密文数据
     * @return 解密后的数据
     */
    public byte[] decrypt(byte[] data) throws Exception;
}
