/*
 * Lazy initializer for VASTView.vastMetas: invoking it maps the view's vastAds through a
 * VastMetaMapper, which reads the view's media types back through this provider.
 */
package ru.valvoro.ctc_android_adsdk.view

import kotlinx.coroutines.Deferred

import ru.valvoro.core.DelayedArray
import ru.valvoro.interfaces.adstate.AdMeta
import ru.valvoro.models.Ad

class VastMetasProvider(val view: VASTView) : () -> DelayedArray<Deferred<Ad.InLine?>,Deferred<AdMeta>> {

    override fun invoke(): DelayedArray<Deferred<Ad.InLine?>, Deferred<AdMeta>> {
        return view.vastAds.map(VastMetaMapper(this))
    }

}
