// Stand-in for the UT analytics SDK's com.ut.mini.UTPageStatus (outside SDK, not served).
package com.ut.mini;

public enum UTPageStatus {
    UT_H5_IN_WebView
}
