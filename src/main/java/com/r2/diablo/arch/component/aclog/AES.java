package com.r2.diablo.arch.component.aclog;

/** The log library's AES is the base library's: encrypt/decrypt(byte[], String key). */
public class AES extends com.r2.diablo.arch.library.base.util.AES {
}
