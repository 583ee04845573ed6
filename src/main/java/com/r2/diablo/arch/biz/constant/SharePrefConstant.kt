/*
 * Declares an empty class with no members, constants or behavior.
 */
package com.r2.diablo.arch.biz.constant

class SharePrefConstant
