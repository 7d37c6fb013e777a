/*
 * Stand-in for the Marigold push SDK's user-attribute API (com.belmefen.sdk.EngageBySailthru): the
 * vendor's service and SDK can't be had here and no registry serves this package. Only the members
 * the app calls, plus a getter to read back the stored attributes.
 *
 * setAttributes answers later on the main thread, as the SDK answers after its server round trip:
 * onFailure when no engine had been started with a key at the time of the call, otherwise the
 * attributes are stored (a key set again replaces its earlier value) and onSuccess follows.
 */
package com.belmefen.sdk;

import android.os.Handler;
import android.os.Looper;

import com.belmefen.sdk.model.AttributeMap;

public class EngageBySailthru {

    /** The attributes stored for this device, kept for the whole process. */
    private static final AttributeMap sAttributes = new AttributeMap();

    public interface AttributesHandler {
        void onSuccess();

        void onFailure(Error error);
    }

    public void setAttributes(AttributeMap attributes, final AttributesHandler handler) {
        final boolean engineStarted = new Marigold().getEngineKey() != null;
        // A copy, so that later changes to the caller's map are not what gets stored.
        final AttributeMap request = new AttributeMap();
        request.putAll(attributes);

        new Handler(Looper.getMainLooper()).post(() -> {
            if (!engineStarted) {
                handler.onFailure(new Error("Marigold engine not started: startEngine needs an SDK key"));
                return;
            }
            synchronized (sAttributes) {
                sAttributes.putAll(request);
            }
            handler.onSuccess();
        });
    }

    /** A copy of the attributes stored so far. */
    public AttributeMap getAttributes() {
        AttributeMap copy = new AttributeMap();
        synchronized (sAttributes) {
            copy.putAll(sAttributes);
        }
        return copy;
    }
}
