/*
 * Produces a request URL string from the given host.
 */
package com.brivovia.pre.lib.network.protocol;

public interface URLBuilder {

    String build(String host);

}
