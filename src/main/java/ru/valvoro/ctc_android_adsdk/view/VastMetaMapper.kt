/*
 * Maps each deferred unwrapped ad to a deferred meta in the background. It yields NoBannerMeta
 * when unwrapping gave null, when the first creative is not linear, or when no media file matches
 * the view's types. Otherwise it yields VastAdMeta carrying the first Exclusive extension's value,
 * false when there is none.
 */
package ru.valvoro.ctc_android_adsdk.view

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

import ru.valvoro.interfaces.adstate.AdMeta
import ru.valvoro.interfaces.adstate.NoBannerMeta
import ru.valvoro.interfaces.adstate.VastAdMeta
import ru.valvoro.models.Ad
import ru.valvoro.models.Creative
import ru.valvoro.models.Extension

class VastMetaMapper(private val provider: VastMetasProvider) : (Deferred<Ad.InLine?>) -> Deferred<AdMeta> {

    override fun invoke(ad: Deferred<Ad.InLine?>): Deferred<AdMeta> {
        return GlobalScope.async {
            val inline = ad.await() ?: return@async NoBannerMeta

            // Only the first creative is checked, while PlayerItem takes the first linear creative
            // anywhere in the list.
            val creative = inline.creatives?.firstOrNull() as? Creative.Linear ?: return@async NoBannerMeta

            // Only ads with at least one playable media file type produce a VAST meta
            creative.mediaFiles.firstOrNull { provider.view.mediaFileTypes.contains(it?.type) } ?: return@async NoBannerMeta

            val exclusive = inline.extensions.filterIsInstance<Extension.Exclusive>()
            VastAdMeta(exclusive.firstOrNull()?.value ?: false)
        }
    }

}
