/*
 * Default IUploadStats used when none is registered globally: OKStatistics commits are passed to
 * StatisticsHelper, and the event, stat and upload callbacks do nothing.
 */
package com.brivovia.pre.lib.network.ok;

import java.util.List;
import java.util.Map;

public class SDKNetworkUploadStats implements IUploadStats {

	private static final boolean DEBUG = false;

	@Override
	public void onCommit(OKStatistics okStatistics) {
		StatisticsHelper.addData(okStatistics);
	}

	@Override
	public void onCommit(String aRid, String aPage, String aEvId, Map<String, String> aArgs, Map<String, Double> aLogMap) {
	}

	@Override
	public void statEv(String aPage, String evId, String okhttpNetServer, Map<String, String> args) {
	}

	@Override
	public void uploadStatistics(String arg, List<String> hosts) {
	}
}
