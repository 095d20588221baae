/*
 * A control layer for VAST video ads: it inflates its layout once, wires the skip, close,
 * open-link and play controls, and exposes setters the player calls to show, hide, label and focus
 * them. Each click goes to the action listener and then to the tracking listener. Both start null,
 * so clicks before they are set do nothing. The visibility setters also move focus, and focused
 * controls scale up while unfocused ones scale back.
 */
package ru.valvoro.ctc_android_adsdk.view

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import ru.valvoro.ctc_android_adsdk.R
import ru.valvoro.ctc_android_adsdk.adSettings.VastViewGoToContext
import ru.valvoro.ctc_android_adsdk.adSettings.VastViewOverlay
import ru.valvoro.ctc_android_adsdk.adSettings.VastViewOverlayListener

open class AdSDKVastViewOverlay @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr),
    VastViewOverlay {

    /**
     * Receives user actions, and setActionListener can set it back to null to stop forwarding.
     */
    private var listener: VastViewOverlayListener? = null
    /**
     * Receives tracking calls, and the non-null setter means it cannot be cleared here.
     */
    private var trackingListener: OverlayTrackingListener? = null
    override val view: View = this

    init {
        LayoutInflater.from(context).inflate(R.layout.vast_overlay_v, this, true)

        // Each handler calls the action listener before the tracking listener, so tracking still
        // happens when the action listener is null.
        findViewById<TextView>(R.id.skipAdV).setOnClickListener {
            listener?.onSkip()
            trackingListener?.trackOnSkip()
        }
        findViewById<ImageView>(R.id.closeAdV).setOnClickListener {
            listener?.onClose()
            trackingListener?.trackOnClose()
        }
        findViewById<TextView>(R.id.openAdV).setOnClickListener {
            listener?.onGoto(VastViewGoToContext.Label)
            trackingListener?.trackGoTo()
        }
        findViewById<ImageView>(R.id.playButtonV).setOnClickListener {
            listener?.onPlay()
            trackingListener?.trackOnPlay()
        }
        // These four controls are the ones given the scale-on-focus effect.
        setOnFocusAnimation(findViewById<TextView>(R.id.skipAdV))
        setOnFocusAnimation(findViewById<ImageView>(R.id.closeAdV))
        setOnFocusAnimation(findViewById<TextView>(R.id.openAdV))
        setOnFocusAnimation(findViewById<ImageView>(R.id.playButtonV))
    }

    override fun setActionListener(listener: VastViewOverlayListener?) {
        this.listener = listener
    }

    fun setTrackingListener(trackingListener: OverlayTrackingListener) {
        this.trackingListener = trackingListener
    }

    override fun isLoading(isLoading: Boolean) = findViewById<ProgressBar>(R.id.progressBarV).setVisibleOrGone(isLoading).run {}

    override fun canGoto(canGoto: Boolean) {
        findViewById<TextView>(R.id.openAdV).setVisibleOrGone(canGoto)
        // When canGoto is true, a tap on touchArea reports a Fullscreen goto, while the link label
        // reports Label. The also block runs on the nullable result of the safe call, so openAdV
        // takes focus whenever canGoto is true, even without a touchArea.
        if (canGoto) findViewById<View>(R.id.touchArea)?.setOnClickListener {
            listener?.onGoto(VastViewGoToContext.Fullscreen)
            trackingListener?.trackGoTo()
        }
            .also { findViewById<TextView>(R.id.openAdV).requestFocus() }
    }

    override fun canSkip(canSkip: Boolean) {
        findViewById<TextView>(R.id.skipAdV).setVisibleOrGone(canSkip)
        if (canSkip) findViewById<TextView>(R.id.skipAdV).requestFocus()

    }

    override fun canClose(canClose: Boolean) {
        findViewById<ImageView>(R.id.closeAdV).setVisibleOrGone(canClose)
        if (canClose) findViewById<ImageView>(R.id.closeAdV).requestFocus()
    }

    override fun isInteractive(isInteractive: Boolean) {
        // Only the overlay's own clickability changes, and the child controls keep their
        // listeners.
        isClickable = isInteractive
    }

    override fun isPlaying(isPlaying: Boolean) {
        // When playback starts, focus moves to close or skip before the play button is hidden.
        // clearAnimation drops the scale kept by fillAfter. When playback pauses, the play button
        // reappears and takes focus.
        if (isPlaying) {
            calculateFocus()
            findViewById<ImageView>(R.id.playButtonV).clearAnimation()
            findViewById<ImageView>(R.id.playButtonV).setVisibleOrGone(false)
        } else {
            findViewById<ImageView>(R.id.playButtonV).setVisibleOrGone(true)
            findViewById<ImageView>(R.id.playButtonV).requestFocus()
        }
    }

    override fun adTitleText(titleText: String?) {
        findViewById<TextView>(R.id.adTitleV).text = titleText
    }

    override fun adLinkText(linkText: String?) {
        findViewById<TextView>(R.id.openAdV).text = linkText
    }

    override fun updateCounter(current: Double, total: Double) {
        val rest = total - current
        // The remaining time is truncated toward zero: total 30.0 and current 12.6 give 17.4,
        // shown in the plural form for 17 seconds. The countdown view is optional.
        val seconds = rest.toInt()
        findViewById<TextView>(R.id.countdownTextV)?.apply {
            text = resources.getQuantityString(R.plurals.seconds, seconds, seconds)
        }
    }

    /**
     * fillAfter keeps the scaled size after the animation ends. Elevation is set only on API 21
     * and above, where it exists.
     */
    private fun setOnFocusAnimation(currentView: View) {
        currentView.setOnFocusChangeListener { viewFromListener, hasFocus ->
            if (hasFocus) {
                val animation = AnimationUtils.loadAnimation(viewFromListener.context, R.anim.scale_in)
                currentView.startAnimation(animation)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    currentView.elevation = 12f
                }
                animation.fillAfter = true
            } else {
                val animation = AnimationUtils.loadAnimation(viewFromListener.context, R.anim.scale_out)
                currentView.startAnimation(animation)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    currentView.elevation = 0f
                }
                animation.fillAfter = true
            }
        }
    }

    /**
     * Focus goes to the close button if visible, then to the skip button if visible, then to the
     * overlay itself.
     */
    private fun calculateFocus() {
        if (findViewById<ImageView>(R.id.closeAdV).visibility == View.VISIBLE) {
            findViewById<ImageView>(R.id.closeAdV).requestFocus()
        } else if (findViewById<TextView>(R.id.skipAdV).visibility == View.VISIBLE) {
            findViewById<TextView>(R.id.skipAdV).requestFocus()
        } else {
            this.requestFocus()
        }
    }

}
