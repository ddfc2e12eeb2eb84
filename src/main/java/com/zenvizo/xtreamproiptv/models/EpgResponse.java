/*
 * Gson maps the epg_listings array into programs. A reply without that key leaves programs null
 * rather than empty.
 */
package com.zenvizo.xtreamproiptv.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The reply of the Xtream get_short_epg and get_simple_data_table actions.
 */
public final class EpgResponse {
    @Expose
    @SerializedName("epg_listings")
    private ArrayList<EpgEntry> programs;

    public ArrayList<EpgEntry> getPrograms() {
        return programs;
    }
}
