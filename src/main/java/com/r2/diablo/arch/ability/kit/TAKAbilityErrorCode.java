/*
 * Integer error codes for abilities; the MTOP ability returns 11001 when api or version is empty.
 */
package com.r2.diablo.arch.ability.kit;

public class TAKAbilityErrorCode {
    public static final int ABILITY_ERROR_CODE_MTOP_ERROR = 11001;

    public static final int ABILITY_ERROR_CODE_STD_POP_ERROR = 90001;
}
