package ru.valvoro.ctc_android_adsdk.adcontentproviders

import android.content.Context
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.w3c.dom.Document
import org.w3c.dom.Node
import org.xml.sax.InputSource
import ru.valvoro.ctc_android_adsdk.view.VASTView
import ru.valvoro.interfaces.AdContentProvider
import ru.valvoro.interfaces.adstate.AdMeta
import ru.valvoro.models.VAST
import java.io.StringReader
import javax.xml.parsers.DocumentBuilder
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException

/**
 * Parsing happens in init, so an instance always holds a parsed node; the view is still created
 * lazily.
 */
class VASTContentProvider(initData:String, private val context: Context) : AdContentProvider<VASTView> {


    companion object {
        // Returns null when the data cannot be parsed as XML
        fun create(initData:String, context: Context) :VASTContentProvider? {
            val provider: VASTContentProvider?
            try {
                provider = VASTContentProvider(initData, context)
            } catch (e:Exception){
                return null
            }
            return provider
        }
    }

    private val view : VASTView by lazy {
        VASTView(context)
    }

    private val node : Node

    init {
        val documentBuilderFactory: DocumentBuilderFactory = DocumentBuilderFactory.newInstance()
        // Keep external entities out of the parsed ad markup where the parser allows it
        try {
            // The parser may reject these features; that is tolerated and parsing goes ahead
            // without them.
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false)
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
        } catch (e: ParserConfigurationException) {
            // feature not supported by this parser
        }
        // Entity references stay unexpanded, so entity text does not end up inside the parsed
        // nodes.
        documentBuilderFactory.isExpandEntityReferences = false
        val documentBuilder: DocumentBuilder = documentBuilderFactory.newDocumentBuilder()

        val inputSource:InputSource = InputSource(StringReader(initData))

        val doc: Document = documentBuilder.parse(inputSource)
        // Only the root element of the document is kept; parse errors throw from init and make
        // create return null.
        node = doc.documentElement
    }

    override fun adView(): VASTView {
        return view
    }

    /**
     * Runs on the main dispatcher because it reads from the view.
     */
    override suspend fun getMeta(): Deferred<AdMeta?> = GlobalScope.async(Dispatchers.Main) {
        this@VASTContentProvider.adView().getMeta()
    }

    /**
     * VAST is built from the node on the calling coroutine, so its exceptions surface here, not
     * from the Deferred.
     */
    override suspend fun getData(): Deferred<Any> {
        val vast = VAST(node)
        return GlobalScope.async {
            vast
        }
    }

}
