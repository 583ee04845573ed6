package com.r2.diablo.arch.mpass.base.mvi.repository

/**
 * 只有 local
 */
open class BaseRepositoryLocal<T : ILocalDataSource>(val remoteDataSource: T) : IRepository {
}
