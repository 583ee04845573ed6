package com.r2.diablo.arch.mpass.base.mvi.repository

/**
 * remote local 都有
 */
open class BaseRepositoryBoth<T : IRemoteDataSource, R : ILocalDataSource>(val remoteDataSource: T, val localDataSource: R) : IRepository {
}
