package com.belnotra.androidhurricanesapp.model.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * An active storm: id, name, its type ("Tropical Storm", "Category 3 Hurricane", ...), the type
 * text shown under the name, its tabs and storm-surge image.
 */
public class StormResponse {

    private String id;
    @JsonProperty("storm_Name")
    private String stormName;
    private String stormType;
    @JsonProperty("storm_Type")
    private String stormTypeText;
    private List<StormTabs> stormTabs;
    private String stormSurgeSrc;

    public String getId() {
        return id;
    }

    public String getStorm_Name() {
        return stormName;
    }

    public String getStormType() {
        return stormType;
    }

    public String getStorm_Type() {
        return stormTypeText;
    }

    public List<StormTabs> getStormTabs() {
        return stormTabs;
    }

    public String getStormSurgeSrc() {
        return stormSurgeSrc;
    }
}
