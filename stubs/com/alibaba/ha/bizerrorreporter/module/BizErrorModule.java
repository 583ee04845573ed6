// Stand-in for the HA crash SDK's com.alibaba.ha.bizerrorreporter.module.BizErrorModule (outside
// SDK, not served): the fields of one business error report.
package com.alibaba.ha.bizerrorreporter.module;

public class BizErrorModule {
    public AggregationType aggregationType;
    public String businessType;
    public String exceptionCode;
    public String exceptionArg1;
    public String exceptionDetail;
    public String exceptionVersion;
    public Thread thread;
    public Throwable throwable;
}
