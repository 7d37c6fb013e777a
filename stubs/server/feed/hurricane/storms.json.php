{
  "stormResponse": [
    {
      "id": "AL052026",
      "storm_Name": "Tropical Storm Amara",
      "stormType": "Tropical Storm",
      "storm_Type": "Max winds 60 mph, moving NW at 12 mph",
      "stormTabs": [
        {
          "stormTabName": "Forecast Cone",
          "stormNodes": [
            {"stormNodeType": "image", "stormNodeSrc": "https://hurricanes.example/images/amara-cone.png"},
            {"stormNodeType": "text", "stormNodeText": "<h3>Forecast Cone</h3><p>Amara is expected to strengthen slowly over the next two days while turning north.</p>"}
          ],
          "stormSurgeSrc": "https://hurricanes.example/images/amara-surge.png"
        },
        {
          "stormTabName": "Discussion",
          "stormNodes": [
            {"stormNodeType": "text", "stormNodeText": "<h3>Latest Discussion</h3><p>Issued DT:1790000000. Tropical storm watches are in effect for the outer islands.</p>"}
          ]
        },
        {
          "stormTabName": "Models",
          "stormNodes": [
            {"stormNodeType": "image", "stormNodeSrc": "https://hurricanes.example/images/amara-models.png"},
            {"stormNodeType": "text", "stormNodeText": "<p>Model tracks agree on a northward turn.</p>"}
          ]
        }
      ]
    },
    {
      "id": "AL062026",
      "storm_Name": "Hurricane Basil",
      "stormType": "Category 3 Hurricane",
      "storm_Type": "Max winds 120 mph, moving W at 9 mph",
      "stormSurgeSrc": "https://hurricanes.example/images/basil-surge.png",
      "stormTabs": [
        {
          "stormTabName": "Forecast Cone",
          "stormNodes": [
            {"stormNodeType": "image", "stormNodeSrc": "https://hurricanes.example/images/basil-cone.png"},
            {"stormNodeType": "text", "stormNodeText": "<h3>Forecast Cone</h3><p>Basil is a major hurricane and may reach Category 4 strength.</p>"}
          ]
        },
        {
          "stormTabName": "Satellite Loop",
          "stormNodes": [
            {"stormNodeType": "image", "stormNodeSrc": "https://hurricanes.example/images/basil-loop-3.png",
             "loopImages": [
               ["12:00", "https://hurricanes.example/images/basil-loop-1.png"],
               ["13:00", "https://hurricanes.example/images/basil-loop-2.png"],
               ["14:00", "https://hurricanes.example/images/basil-loop-3.png"]
             ]}
          ]
        },
        {
          "stormTabName": "Rainfall",
          "stormNodes": [
            {"stormNodeType": "image", "stormNodeSrc": "https://hurricanes.example/images/basil-rain.png"},
            {"stormNodeType": "text", "stormNodeText": "<p>Rainfall of 6 to 10 inches is possible near the coast.</p>"}
          ]
        }
      ]
    }
  ],
  "pageResponse": {
    "tropicsResponse": {
      "pageName": "Tropics",
      "pageSubhead": "Atlantic Basin",
      "pageTabs": [
        {
          "pageTabName": "Outlook",
          "pageTabNodes": [
            {"nodeType": "text", "nodeText": "<h3>Tropical Weather Outlook</h3><p>Two named storms are active. A tropical wave near Africa has a low chance of development.</p>"}
          ]
        },
        {
          "pageTabName": "Satellite",
          "pageTabNodes": [
            {"nodeType": "image", "nodeSrc": "https://hurricanes.example/images/tropics-outlook.png"},
            {"nodeType": "text", "nodeText": "<p>Atlantic satellite view.</p>"}
          ]
        },
        {
          "pageTabName": "Tracker",
          "pageTabNodes": [
            {"nodeType": {"map": {"layer": "Storm Tracker", "zoomLevel": {"zoomLevel": 4}, "initCords": {"lat": "24.0", "lon": "-70.0"},
              "tropicalTransparency": 70, "overlays": ["wsi_OverlayTropicalTracks", "wsi_WeatherAlertsTropical"],
              "tropicalLoop": false, "futureLoop": false, "legendName": "legend_radar.png"}}},
            {"nodeType": "text", "nodeText": "Active storm tracks"}
          ]
        }
      ]
    },
    "watchesWarningResponse": {
      "pageName": "Watches & Warnings",
      "pageSubhead": "Coastal watches and warnings",
      "pageTabs": [
        {
          "pageTabName": "Map",
          "pageTabNodes": [
            {"nodeType": "image", "nodeSrc": "https://hurricanes.example/images/watches-map.png"},
            {"nodeType": "text", "nodeText": "<p>Hurricane warning: outer islands. Tropical storm watch: northern coast.</p>"}
          ]
        },
        {
          "pageTabName": "Details",
          "pageTabNodes": [
            {"nodeType": "text", "nodeText": "<h3>Watches</h3><p>A tropical storm watch is in effect for the northern coast.</p><h3>Warnings</h3><p>A hurricane warning is in effect for the outer islands.</p>"}
          ]
        }
      ]
    }
  },
  "notifications": []
}
