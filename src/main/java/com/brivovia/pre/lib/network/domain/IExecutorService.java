package com.brivovia.pre.lib.network.domain;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;

/**
 * ExecutorService生成器接口
 */
public interface IExecutorService {
    /**
     * 创建ExecutorService
     *
     * @param threadNamePrefix 线程组名称
     * @param daemon           是否daemon线程
     * @param coreThreadNum    核心线程数量
     * @param maxThreadNum     最多线程数量
     * @param queue            工作队列
     * @return 返回一个线程池
     */
    ExecutorService createExecutor(String threadNamePrefix,
                                   boolean daemon,
                                   int coreThreadNum,
                                   int maxThreadNum,
                                   BlockingQueue<Runnable> queue);
}
