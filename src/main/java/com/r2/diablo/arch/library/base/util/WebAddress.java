/*
 * The constructor matches one regular expression against the trimmed address and keeps only
 * scheme, host and port; user info, path, query and fragment are matched but dropped.
 */
package com.r2.diablo.arch.library.base.util;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits a web address into scheme, host and port. A missing scheme is taken as http.
 */
public class WebAddress {

    /**
     * Host is a run without ':', '/', '?', '#' or brackets, possibly empty, or a bracketed IPv6
     * literal such as [::1], brackets kept.
     */
    private static final Pattern ADDRESS = Pattern.compile(
            "^(?:([a-zA-Z][a-zA-Z0-9+.-]*)://)?"      // scheme
                    + "(?:[^@/?#]*@)?"                  // user info
                    + "([^:/?#\\[\\]]*|\\[[0-9a-fA-F:.]+\\])" // host
                    + "(?::([0-9]*))?"                  // port
                    + "([/?#].*)?$");                   // path, query, fragment

    private final String mScheme;
    private final String mHost;
    private final int mPort;

    /** @throws IllegalArgumentException when the address can't be split */
    public WebAddress(String address) {
        if (address == null) {
            throw new IllegalArgumentException("address is null");
        }
        Matcher m = ADDRESS.matcher(address.trim());
        if (!m.matches()) {
            throw new IllegalArgumentException("bad address: " + address);
        }
        mScheme = m.group(1) != null ? m.group(1).toLowerCase(Locale.ROOT) : "http";
        mHost = m.group(2);
        String port = m.group(3);
        try {
            // A missing or empty port ("host:") becomes -1; digits too big for an int, e.g.
            // 99999999999, throw NumberFormatException, rethrown as IllegalArgumentException.
            mPort = port == null || port.isEmpty() ? -1 : Integer.parseInt(port);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("bad port: " + address);
        }
    }

    /** An http(s) address with a host and a port in range (when given). */
    public boolean isValid() {
        // -1 passes as unset; "host:99999" parses but fails here, and an empty address gives an
        // empty host, which also fails.
        return ("http".equals(mScheme) || "https".equals(mScheme))
                && mHost != null && !mHost.isEmpty()
                && mPort <= 65535;
    }
}
