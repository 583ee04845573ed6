/*
 * Declares an empty interface, so implementations need no methods.
 */
package com.norrirel.minigamesdk.main.api

interface IMainService {

}
