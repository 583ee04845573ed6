/*
 * Stetho header view over a fixed list of name/value pairs, shared by the request and response
 * inspector classes. The list is held as given, not copied.
 */
package com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.dev;

import android.util.Pair;

import com.facebook.stetho.inspector.network.NetworkEventReporter;

import java.util.ArrayList;

public class MTOPInspectorHeaders implements NetworkEventReporter.InspectorHeaders {

    private final ArrayList<Pair<String, String>> mHeaders;

    public MTOPInspectorHeaders(ArrayList<Pair<String, String>> headers) {
        mHeaders = headers;
    }

    /**
     * Scans in list order and matches the name ignoring case. Returns null when no pair matches.
     */
    @Override
    public String firstHeaderValue(String name) {
        for (int i = 0, size = headerCount(); i < size; ++i) {
            if (name.equalsIgnoreCase(headerName(i))) {
                return headerValue(i);
            }
        }
        return null;
    }

    @Override
    public int headerCount() {
        return mHeaders.size();
    }

    @Override
    public String headerName(int index) {
        return mHeaders.get(index).first;
    }

    @Override
    public String headerValue(int index) {
        return mHeaders.get(index).second;
    }
}
