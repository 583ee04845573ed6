package com.r2.diablo.arch.mpass.base.mvi.repository

/**
 * remote local 都没有
 */
open class BaseRepositoryNothing : IRepository {
}
