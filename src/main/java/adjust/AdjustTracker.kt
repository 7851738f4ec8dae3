/*
 * Sends one Adjust event per call. The action picks the event token, and the map supplies revenue
 * and callback parameters. The event is tracked only once the SDK reports that it is enabled. Any
 * exception is printed and logged under base_exception rather than thrown.
 */
package adjust

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import app.constants.Constants
import log.Logger
import app.state.AppState

object AdjustTracker {

    const val PUR_REVENUE="pur_revenue"
    const val RETENTION="retention"
    const val AD_SHOW_REVENUE="ad_show_revenue"

    fun track(
        action: String,
        map:Map<String,String>,
    ) {
        try {
            val event = when (action) {
                PUR_REVENUE -> {
                    //付费
                    AdjustEvent(Constants.AdjustConfig.ADJUST_PUR_REVENUE_TOKEN)
                }

                RETENTION -> {
                    AdjustEvent(Constants.AdjustConfig.ADJUST_RETENTION_TOKEN)
                }

                AD_SHOW_REVENUE -> {
                    //广告收益
                    AdjustEvent(Constants.AdjustConfig.ADJUST_AD_SHOW_REVENUE_TOKEN)
                }

                else -> {
                    //默认广告收益
                    AdjustEvent(Constants.AdjustConfig.ADJUST_AD_SHOW_REVENUE_TOKEN)
                }
            }

            try {
                if (!map["revenue"].isNullOrEmpty()){
                    val revenue =(map["revenue"]?:"").toDouble()
                    val currency=map["currency"]?:""

                    event.setRevenue(revenue,currency)
                }
            }catch (e:Throwable){
                e.printStackTrace()
                Logger.log("base_exception",e.message)
            }

            // revenue and currency are used above, so with {revenue=1.5, level=3} only level=3
            // becomes a callback parameter.
            map.forEach { (key, value) ->
                if (key!="revenue"&&key!="currency") {
                    event.addCallbackParameter(key,value)
                }
            }

            Adjust.isEnabled(AppState.sApplicationContext){
                trackIfEnabled(event,it)
            }
        }catch (e:Throwable){
            e.printStackTrace()
            Logger.log("base_exception",e.message)

        }
    }

    private fun trackIfEnabled(
        event: AdjustEvent,
        enable:Boolean
    ) {
        // When the SDK reports it is disabled, the event is dropped without any log.
        if (enable){
            Logger.log("AdjustStaticUtils","isEnable:$enable")
            Adjust.trackEvent(event)
        }
    }
}
