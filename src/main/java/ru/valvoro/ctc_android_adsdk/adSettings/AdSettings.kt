package ru.valvoro.ctc_android_adsdk.adSettings

import android.view.ViewGroup
import ru.valvoro.models.RollType

/**
 * Set of parameters that are required to display ad.
 */
public interface AdSettings: HSSAdConfig {
    /**
     * Lambda rather than a view, so the container is fetched each time it is needed.
     */
    public val inlineView: () -> ViewGroup

    /**
     * Ad playing error.
     * @param rollType - type of roll with error;
     * @param errorCode - ad playing error code;
     * @param errorDescription - ad playing error description.
     */
    public val adLoadingCallback: ((
        rollType: RollType,
        errorCode: Int,
        errorDescription: String,
    ) -> Unit)?
    public val forceHttps: Boolean
}
