/*
 * Receives the single device identifier chosen by the device lookup.
 */
package com.syrivio.legionsdk.base.device

interface IDeviceCallback {

    fun gaid(gaid: String)

}
