/*
 * Carries the statistics settings that SDKNetworkManager builds once in init and later changes
 * field by field in updateStatisticConfig. The Builder's defaults (enabled, network type 0, count
 * 30, uploadSecond 5*60 = 300) apply only to setters left uncalled, and SDKNetworkManager calls
 * all five of them.
 */
package com.brivovia.pre.lib.network.ok;

public class StatisticConfig {
	/**
	 * 是否开启统计
	 */
	public boolean enableStatistic;
	/**
	 * 收集的网络类型
	 */
	public int gatherNetworkType;

	/**
	 * 数据收集接口
	 */
	public IUploadStats statisticsHelper;
	
	/**
	 * 统计数据收集数量，以此为界定采集多少条，就上传
	 */
	public int uploadCount;
	
	public int uploadSecond;
	
	public static class Builder {
		private boolean enableStatistic = true;
		
		private int gatherNetworkType = 0;

		private  int uploadCount = 30;
		
		private IUploadStats statisticsHelper;
		
		private int uploadSecond = 5*60;
		/**
		 * 是否启用日志
		 * 
		 * @param enable
		 * @return
		 */
		public Builder setEnable(boolean enable) {
			this.enableStatistic = enable;
			return this;
		}
		
		/**
		 * 设置收集的网络类型
		 * 
		 * @param gatherNetworkType
		 * @return
		 */
		public Builder setGatherNetworkType(int gatherNetworkType) {
			this.gatherNetworkType = gatherNetworkType;
			return this;
		}
		
		/**
		 * 设置日志输出接口
		 * 
		 * @param statisticsHelper
		 * @return
		 */
		public Builder setStatisticHelper(
				IUploadStats statisticsHelper) {
			this.statisticsHelper = statisticsHelper;
			return this;
		}
		
		/**
		 * 设置上传数量
		 * 
		 * @param uploadCount
		 * @return
		 */
		public Builder setUploadCount(int uploadCount) {
			this.uploadCount = uploadCount;
			return this;
		}
		
		public Builder setUploadSecond(int uploadSecond) {
			this.uploadSecond = uploadSecond;
			return this;
		}
		
		/**
		 * 创建配置
		 * 
		 * @return
		 */
		public StatisticConfig build() {
			// Copies the builder's current values into a new config, so one builder can produce
			// several independent configs.
			StatisticConfig config = new StatisticConfig();
			config.enableStatistic = this.enableStatistic;
			config.gatherNetworkType = this.gatherNetworkType;
			config.uploadCount = this.uploadCount;
			config.uploadSecond = this.uploadSecond;
			config.statisticsHelper = this.statisticsHelper;
			return config;
		}
	}


}
