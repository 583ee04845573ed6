package com.r2.diablo.base

/** Receiver of the Diablobase Kotlin extensions (`Diablobase.app`, `Diablobase.getLinks()` ...). */
object Diablobase

/** The default [DiablobaseApp]. */
val Diablobase.app: DiablobaseApp
    get() = DiablobaseApp.getInstance()
