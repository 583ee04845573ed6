/*
 * Hands out the shared DiablobaseLocalStorage instance named "mg_sdk" through a companion
 * accessor.
 */
package com.r2.diablo.arch.mpass.base.model.local

import com.r2.diablo.base.localstorage.DiablobaseLocalStorage

class LocalExt {

    companion object {
        fun getInstance(): DiablobaseLocalStorage {
            return DiablobaseLocalStorage.getInstance("mg_sdk");
        }
    }

}
