package com.r2.diablo.arch.mpass.base.mvi.repository

/**
 * 数据仓库，使用时需要根据数据来源进行命名
 * 比如：
 * class TypedRepository(remoteDataSource: TypedApi) : BaseRepositoryRemote<TypedApi>(remoteDataSource)
 */
interface IRepository
//BaseRepositoryNothing, BaseRepositoryLocal, BaseRepositoryRemote, BaseRepositoryBoth
