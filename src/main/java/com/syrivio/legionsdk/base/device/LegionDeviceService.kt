/*
 * Picks one device identifier and hands it to the callback. It tries the cached did first, then
 * getAndAdId, then getAndId, and the first valid one is delivered at once. If none is valid, a
 * background coroutine keeps re-reading the did and, failing that, reports a random uuid, so the
 * callback may arrive later on an IO thread.
 */
package com.syrivio.legionsdk.base.device

import app.device.DeviceInfoCache
import log.Logger
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LegionDeviceService {

    // Rejects empty ids and all-zero placeholder ids
    fun isValidId(id:String):Boolean{
        return  id.isNotEmpty()
                &&id!="0000-0000"
                &&!(id.startsWith("00000000-0000-0000")&&id.endsWith("-0000-000000000000"))
    }

    /**
     * Each invocation makes exactly one callback.gaid call, either right away or from the
     * coroutine.
     */
    fun getDeviceInfo(callback: IDeviceCallback){
        var gaid= DeviceInfoCache.getDid()
        if (isValidId(gaid)){
            Logger.log("DeviceService","did:${gaid}")
            callback.gaid(gaid)
            return
        }
        val andAdId= DeviceInfoCache.getAndAdId()
        if (isValidId(andAdId)){
            Logger.log("DeviceService","gaid:$andAdId")
            callback.gaid(andAdId)
            return
        }

        val andId=DeviceInfoCache.getAndId()

        if (isValidId(andId)){
            Logger.log("DeviceService","andId:$andId")
            callback.gaid(andId)
            return
        }

        // Poll the device id up to 10 more times, 200 ms apart, before falling back to a random uuid
        GlobalScope.launch (context = Dispatchers.IO){
            var count=0
            // The first check sees the did already read above, so it still counts. When the did
            // stays invalid, the loop sleeps 10 times, about 2 s in total, before count reaches 11
            // and breaks.
            while (true){
                if (this@LegionDeviceService.isValidId(gaid))
                {
                    break
                }
                count++
                if (count>10){
                    break
                }
                Logger.log("DeviceService","cycle，count:$count")
                delay(200)
                gaid= DeviceInfoCache.getDid()
            }
            Logger.log("DeviceService","count:$count,gaid:$gaid")
            if (isValidId(gaid)){
                callback.gaid(gaid)
                return@launch
            }

            gaid="uuid-${UUID.randomUUID()}"
            callback.gaid(gaid)
        }
    }
}
