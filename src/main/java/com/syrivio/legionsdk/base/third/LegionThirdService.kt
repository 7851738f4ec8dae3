/*
 * One of the six services LegionSdk hands out once started.
 */
package com.syrivio.legionsdk.base.third

class LegionThirdService
