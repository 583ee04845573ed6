/*
 * Lists the three HTTP protocol versions as constants: 1.0, 1.1, 2.
 */
package com.brivovia.pre.lib.okhttp3;

public enum Protocol {
    HTTP_1_0, HTTP_1_1, HTTP_2
}
