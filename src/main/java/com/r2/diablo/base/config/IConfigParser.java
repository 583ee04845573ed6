/*
 * parse receives the value already parsed as a fastjson JSONObject and returns the built config
 * object.
 */
package com.r2.diablo.base.config;

import com.alibaba.fastjson.JSONObject;

/**
 * A config type that reads itself from its JSON value. DiablobaseRemoteConfig creates it with its
 * no-arg constructor when no default is given.
 */
public interface IConfigParser<T> {
    T parse(JSONObject jsonObject);
}
