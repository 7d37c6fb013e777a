package com.belnotra.androidhurricanesapp.model.response;

import java.util.List;

/**
 * A tab of a storm's page: its name, nodes and the storm-surge image shown with the forecast cone.
 */
public class StormTabs {

    private String stormTabName;
    private List<StormNodes> stormNodes;
    private String stormSurgeSrc;

    public String getStormTabName() {
        return stormTabName;
    }

    public List<StormNodes> getstormNodes() {
        return stormNodes;
    }

    public String getStormSurgeSrc() {
        return stormSurgeSrc;
    }

    public void setStormSurgeSrc(String stormSurgeSrc) {
        this.stormSurgeSrc = stormSurgeSrc;
    }
}
