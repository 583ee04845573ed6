// Stand-in for the UT analytics SDK's com.alibaba.analytics.core.model.LogField (outside SDK, not served).
package com.alibaba.analytics.core.model;

public enum LogField {
    PAGE, ARG1
}
