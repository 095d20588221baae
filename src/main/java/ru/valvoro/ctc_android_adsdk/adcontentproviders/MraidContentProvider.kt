package ru.valvoro.ctc_android_adsdk.adcontentproviders

import android.content.Context
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import ru.valvoro.ctc_android_adsdk.mraid.MraidView
import ru.valvoro.interfaces.AdContentProvider
import ru.valvoro.interfaces.adstate.AdMeta

/**
 * Construction throws for markup that is neither MRAID nor scripted, so callers should go through
 * create to get null instead.
 */
class MraidContentProvider(private val initData:String, val context: Context) : AdContentProvider<MraidView> {


    companion object {
        // Returns null when the data is not an MRAID creative
        fun create(initData:String, context: Context) :MraidContentProvider? {
            val provider: MraidContentProvider?
            try {
                provider = MraidContentProvider(initData, context)
            } catch (e:Exception){
                return null
            }
            return provider
        }
    }

    init {
        // Only creatives that reference mraid.js or contain a script are accepted
        if (!initData.contains("mraid.js") && !initData.contains("<script")){
            throw Exception()
        }
    }
    /**
     * The view is built on first adView call, so a rejected creative never creates one.
     */
    private val mraidView: MraidView by lazy { MraidView(context) }
    override fun adView(): MraidView = mraidView

    /**
     * getMeta reads from the view and so creates it if adView was not called yet; it runs on the
     * main dispatcher, where views are made.
     */
    override suspend fun getMeta(): Deferred<AdMeta?> = GlobalScope.async(Dispatchers.Main) {
        this@MraidContentProvider.adView().getMeta()
    }

    override suspend fun getData(): Deferred<Any> = GlobalScope.async {
        initData
    }
}
