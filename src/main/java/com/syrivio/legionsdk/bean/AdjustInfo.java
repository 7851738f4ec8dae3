/*
 * The Facebook install referrer fields of an Adjust attribution.
 */
package com.syrivio.legionsdk.bean;

/**
 * There are no setters, so both fields stay null unless filled from JSON whose keys match these
 * names exactly.
 */
public class AdjustInfo {

    private String fb_install_referrer_publisher_platform;
    private String fb_install_referrer_campaign_group_name;

    public String getFb_install_referrer_publisher_platform() {
        return fb_install_referrer_publisher_platform;
    }

    public String getFb_install_referrer_campaign_group_name() {
        return fb_install_referrer_campaign_group_name;
    }
}
