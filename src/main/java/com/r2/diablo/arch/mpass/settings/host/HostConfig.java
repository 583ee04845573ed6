/*
 * Holds a static table from service name to per-environment host strings; NGHost.loadConfig reads
 * it by a host's name and matches inner keys to NGEnv constant names.
 */
package com.r2.diablo.arch.mpass.settings.host;

import java.util.HashMap;
import java.util.Map;

public class HostConfig {

	/**
	 * 各环境对应的 MTOP 服务域名，键为 {@link NGEnv} 的名称
	 */
	public static Map<String, Map<String, String>> sHostConfigMap = new HashMap<String, Map<String, String>>() {
		{
			put("MTOP服务", new HashMap<String, String>() {
				{
					put("TEST", "api-daily.example");
					put("PREPARE", "api-staging.example");
					put("ONLINE", "api.example");
				}
			});
		}
	};
}
