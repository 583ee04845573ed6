/*
 * Turns a service name and JSON payload into a request body string.
 */
package com.brivovia.pre.lib.network.protocol;

import com.google.gson.JsonElement;

public interface BodyBuilder {

    String build(String service, JsonElement json, boolean withExtra);

}
