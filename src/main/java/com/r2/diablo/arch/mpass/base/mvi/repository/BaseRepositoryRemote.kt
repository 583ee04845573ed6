package com.r2.diablo.arch.mpass.base.mvi.repository

/**
 * 只有 Remote
 */
open class BaseRepositoryRemote<T : IRemoteDataSource> (val remoteDataSource: T) : IRepository {
}
