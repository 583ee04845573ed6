/*
 * The HTTP methods a request may use: GET or POST.
 */
package com.brivovia.pre.lib.network.domain;

public enum MethodEnum {
    GET, POST
}
