package com.alibaba.ability.hub

import com.alibaba.ability.builder.IAbilityBuilder

/**
 * Ability 注册接口
 * 各行各业可以自己去实现
 */
interface IAbilityHub {

    /**
     * 获取能力构造器
     * @param name 获取的能力名称（name+namespace）必须添加，否则非法
     * @param namespace 获取的能力命名空间（name+namespace）必须添加，否则非法
     */
    operator fun get(name: String, namespace: String?): IAbilityBuilder?

}
