/*
 * Callbacks reporting, for each ad, either a load result or a failure.
 */
package ru.welsavia.admodule;

public interface AdManagerListener {

        void onAdLoaded(Ad ad);
        void onAdError(Ad ad, Throwable throwable);

}
