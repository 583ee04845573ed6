// Stand-in for UT analytics (not served by any registry): how UT signs its uploads.
package com.ut.mini.core.sign;

public interface IUTRequestAuthentication {
    String getAppkey();
}
