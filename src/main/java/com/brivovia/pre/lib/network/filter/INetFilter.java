/*
 * Gives each network filter a name that managers use to resume chains.
 */
package com.brivovia.pre.lib.network.filter;

import androidx.annotation.NonNull;

public interface INetFilter {

    @NonNull
    String getName();

}
