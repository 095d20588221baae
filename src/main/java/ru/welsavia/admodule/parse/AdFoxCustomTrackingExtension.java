/*
 * Wraps the event and url pairs read from a "CustomTracking" extension's Tracking children; the
 * strategy copies the allowed ones into the ad's tracking set.
 */
package ru.welsavia.admodule.parse;

import java.util.List;

final class AdFoxCustomTrackingExtension implements Vast.Ad.Extension {

    final List<Vast.Ad.Tracking> customTrackings;

    AdFoxCustomTrackingExtension(List<Vast.Ad.Tracking> customTrackings) {
        this.customTrackings = customTrackings;
    }

    @Override
    public String toString() {
        return "AdFoxCustomTrackingExtension {" + '\n'
                + "customTrackings=" + customTrackings + '\n'
                + '}';
    }
}
