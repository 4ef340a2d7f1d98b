/*
 * Gson model for the air purifier's JSON status. Each key maps to a boxed Integer, so a key absent
 * from the JSON stays null.
 */
package com.obbetia.detailpage.devices;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApStatus {

    /**
     * AirCleanerFragment.updateViews reads bit 4 of this value as the power flag.
     */
    @Expose
    @SerializedName("basestatus")
    private Integer basestatus;
    @Expose
    @SerializedName("timestatus")
    private Integer timestatus;
    @Expose
    @SerializedName("airquality")
    private Integer airquality;
    @Expose
    @SerializedName("protection")
    private Integer protection;
    @Expose
    @SerializedName("filtertimer")
    private Integer filtertimer;
    /**
     * Shown as the number in the purifier page's cleaning-days label.
     */
    @Expose
    @SerializedName("dusttimer")
    private Integer dusttimer;

    public Integer getBasestatus() {
        return basestatus;
    }

    public Integer getTimestatus() {
        return timestatus;
    }

    public Integer getAirquality() {
        return airquality;
    }

    public Integer getProtection() {
        return protection;
    }

    public Integer getFiltertimer() {
        return filtertimer;
    }

    public Integer getDusttimer() {
        return dusttimer;
    }
}
