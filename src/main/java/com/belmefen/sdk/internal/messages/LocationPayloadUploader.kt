/*
 * Reverse-geocodes a single location and posts its coordinates with an optional city and country.
 * execute builds the payload, then sends it through the SDK api client.
 */
package com.belmefen.sdk.internal.messages

import android.location.Geocoder
import android.location.Location
import com.belmefen.sdk.internal.core.SdkCore
import com.belmefen.sdk.internal.location.GeocoderLookup
import org.json.JSONException
import org.json.JSONObject

internal class LocationPayloadUploader(
    private val location: Location
) : Uploader() {

    override suspend fun execute() {
        val payload = buildLocationJson()
        Sdk.getInstance().apiClient.postLocation(endpoint(), payload)
    }

    private suspend fun buildLocationJson(): JSONObject {
        val root = JSONObject()
        if (SdkCore.instance == null) {
            SdkCore.instance = SdkCore()
        }
        val context = SdkCore.instance!!.appContext

        // Without a geocoder or an app context the list is empty, so only coordinates are sent.
        val addressList =
            if (Geocoder.isPresent() && context != null) GeocoderLookup.lookup(
                Geocoder(context),
                location.latitude,
                location.longitude
            ) else emptyList()

        try {
            val locationPayload = JSONObject()
            // Coordinates go out as strings, so 51.5 becomes "51.5".
            locationPayload.put("latitude", location.latitude.toString())
            locationPayload.put("longitude", location.longitude.toString())

            if (addressList.isNotEmpty()) {
                // Only the first address is used.
                val topAddress = addressList[0]

                var city = topAddress.locality
                // Falls back to subAdminArea when locality is null or empty.
                if (city.isNullOrEmpty()) {
                    city = topAddress.subAdminArea
                }

                // putOpt skips null values, so a missing city or country leaves its key out.
                locationPayload.putOpt("city", city)
                locationPayload.putOpt("country", topAddress.countryName)
            }

            root.put("location", locationPayload)
        } catch (_: JSONException) {}

        return root
    }
}
