/*
 * Holds the settings that StatisticsHelper.statisticsInit copies in: the upload helper, the on/off
 * switch, the network filter, the batch size and the timer period. Builder starts from defaults
 * (enabled, no filter, 30 items, 300 seconds, no helper), and build copies them into a new config.
 */
package com.r2.diablo.arch.component.networkbase.core.statistics;

public class NetworkStatisticConfig {
	public INetworkStatisticsHelper statisticsHelper;
	public boolean enableStatistic;  // 上报开关
	public int gatherNetworkType; // 上报网络策略 0为不过滤 1为2G及以上 2为3G及以上 3为4G及以上 4为仅WiFi
	/**
	 * Number of queued items at which StatisticsHelper uploads at once.
	 */
	public int uploadCount;
	/**
	 * Timer period, in seconds, between background uploads.
	 */
	public int uploadSecond;
	
	public NetworkStatisticConfig() {}
	
	public static class Builder {
		private INetworkStatisticsHelper statisticsHelper;
		private boolean enableStatistic = true;  // 上报开关
		private int gatherNetworkType = 0; // 上报网络策略 0为不过滤 1为2G及以上 2为3G及以上 3为4G及以上 4为仅WiFi
		private int uploadCount = 30;
		private int uploadSecond = 300;

		public Builder() {
			this.statisticsHelper = null;
			this.enableStatistic = true;
			this.gatherNetworkType = 0;
			this.uploadCount = 30;
			this.uploadSecond = 300;
		}

		public Builder setStatisticHelper(INetworkStatisticsHelper statisticsHelper) {
			this.statisticsHelper = statisticsHelper;
			return this;
		}
		
		public Builder setEnable(boolean enableStatistic) {
			this.enableStatistic = enableStatistic;
			return this;
		}
		
		public Builder setUploadCount(int uploadCount) {
			this.uploadCount = uploadCount;
			return this;
		}
		
		public Builder setUploadSecond(int uploadSecond) {
			this.uploadSecond = uploadSecond;
			return this;
		}
		
		/**
		 * Each build returns a fresh object; if no helper is set, later uploads discard their
		 * items.
		 */
		public NetworkStatisticConfig build() {
			NetworkStatisticConfig cache = new NetworkStatisticConfig();
			cache.enableStatistic = this.enableStatistic;
			cache.gatherNetworkType = this.gatherNetworkType;
			cache.uploadCount = this.uploadCount;
			cache.uploadSecond = this.uploadSecond;
			cache.statisticsHelper = this.statisticsHelper;
			return cache;
		}
		
		/**
		 * Codes follow the field comment above; any value above 4 matches no network type.
		 */
		public Builder setGatherNetworkType(int gatherNetworkType) {
			this.gatherNetworkType = gatherNetworkType;
			return this;
		}
	}
}
