/*
 * Loads a fixed sequence of ads one at a time from VAST responses over Retrofit, following wrapper
 * redirects, and sends each ad's tracking URLs to TrackingService as foreground-service starts.
 * Ads are queued with addNewEmptyAd, then start registers the impression feedback receiver and
 * loads the first ad. If no lpdid is stored and a get-id URL is configured, the lpdid is fetched
 * first. Results reach the Ad and the AdManagerListener. loadNextAd advances only while
 * mCanLoadNextAd is true. That flag stays false while the current ad's impression trackings are
 * pending, and the receiver opens it again. stop cancels in-flight calls and unregisters the
 * receiver.
 */
package ru.welsavia.admodule;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.welsavia.admodule.api.AdApi;
import ru.welsavia.admodule.api.AdFoxUtils;
import ru.welsavia.admodule.api.RetrofitXmlClient;
import ru.welsavia.admodule.parse.AdFoxVastToVideoAdInfoConvertStrategy;
import ru.welsavia.admodule.parse.Lpdid;
import ru.welsavia.admodule.parse.Vast;
import ru.welsavia.admodule.parse.VastAdConverter;
import ru.welsavia.admodule.tracking.AdFoxTrackingType;
import ru.welsavia.admodule.tracking.Tracking;
import ru.welsavia.admodule.tracking.TrackingService;

public class AdManager {

    private static final String TAG = "AdManager";
    private static final boolean LOCAL_LOG = false;
    /**
     * One action string serves two ends: the PendingIntent handed to TrackingService for
     * impressions, and the filter of the receiver registered in start.
     */
    private static final String ACTION_BROADCAST_IMPRESSION_TRACKED = "ru.welsavia.admodule.broadcast.IMPRESSION_TRACKED";
    /**
     * Counts followed wrapper URLs per ad, not requests. The counter is reset to 0 on each ad load
     * and incremented before the check, so values 1 to 5 load the next part and the 6th wrapper
     * fails the ad. At most 6 VAST requests are made per ad.
     */
    private static final int MAX_WRAPPER_REDIRECTS = 5;

    private final boolean mAdSendCookies;
    private final String mAdfoxGetIdUrl;
    private final String mUserAgent;

    private Context mContext;
    private AdManagerListener mListener;
    private AdRequestListener mRequestListener;
    /**
     * Play order is insertion order; the list is only extended before start, and loadNextAd walks
     * it by index.
     */
    private List<Ad> mAdsSequence = new ArrayList<>();
    /**
     * Created in start; each enqueued call is added before enqueue and removed in both callbacks,
     * so stop cancels only requests still in flight.
     */
    private List<Call> activeCalls;
    private Ad mCurrentAd;
    private String mLpdid;
    private int mWrapperRedirectsNumber = 0;
    private boolean wasStarted = false;
    private boolean wasStopped = false;
    /**
     * Gives each ad a log number in creation order, starting at 1.
     */
    private AtomicInteger mAdLogNumberGenerator = new AtomicInteger();
    /**
     * Gate for loadNextAd. It is opened by load errors, no-banner results, close tracking and
     * impression feedback. It is closed after a load when the ad has impression trackings, or
     * after a click on an ad whose close action is not YES.
     */
    private boolean mCanLoadNextAd = true;
    /**
     * Remembers a loadNextAd call made while the gate was closed, so the impression receiver can
     * replay it.
     */
    private boolean mIsLoadNextAdWaiting = false;
    /**
     * Number of impression trackings of the current ad; the receiver compares its error count
     * against it.
     */
    private int mImpressionsCount;
    private TrackingServiceFeedbackReceiver mTrackingServiceFeedbackReceiver = new TrackingServiceFeedbackReceiver();
    private AdApi adApi;

    public AdManager(
            Context context,
            boolean adSendCookies,
            String adfoxGetIdUrl,
            String userAgent
    ) {
        // Keeps the application context, which outlives any activity passed in and is used for
        // receivers, storage and service starts.
        mContext = context.getApplicationContext();
        mAdSendCookies = adSendCookies;
        mAdfoxGetIdUrl = adfoxGetIdUrl;
        mUserAgent = userAgent;
        // One API instance per manager, built with this manager's cookie and user-agent settings
        // and used for both lpdid and VAST requests.
        adApi = RetrofitXmlClient.getClient(mContext, mAdSendCookies, userAgent)
                .create(AdApi.class);
    }

    public Ad addNewEmptyAd(int placementType, String url) {
        if (wasStarted) {
            throw new IllegalStateException("This method can be called only before the start() method call.");
        }
        // The manager passes itself into the ad, so the ad's events can come back through
        // onAdError, track and the click and close methods.
        Ad ad = Ad.newEmptyAd(placementType, url, this, mAdLogNumberGenerator.incrementAndGet());
        mAdsSequence.add(ad);
        return ad;
    }

    /**
     * Allowed once only. The started flag is set after the empty-sequence check, so a failed
     * start leaves stop() safe.
     */
    public void start(AdManagerListener adManagerListener, AdRequestListener adRequestListener) {
        if (wasStarted) {
            throw new IllegalStateException("Can't call this method twice!");
        }
        activeCalls = new ArrayList<>();
        if (mAdsSequence.isEmpty()) {
            throw new IllegalStateException("Ads sequence is empty. Call addNewEmptyAd() before this method.");
        }
        wasStarted = true;
        // The sequence always starts at index 0, whatever ads were added.
        mCurrentAd = mAdsSequence.get(0);

        mListener = adManagerListener;
        mRequestListener = adRequestListener;
        // The receiver is registered before the first load so impression results can never arrive
        // unheard; a null scheduler delivers them on the main thread.
        mContext.registerReceiver(mTrackingServiceFeedbackReceiver, new IntentFilter(ACTION_BROADCAST_IMPRESSION_TRACKED), null, null);
        loadCurrentAd();
    }

    public boolean isWasStarted() {
        return wasStarted;
    }


    /**
     * Chooses one of three paths. With a stored lpdid, the lpdid is appended to the ad URL. With
     * no stored lpdid and no get-id URL, the bare ad URL is requested. Otherwise the lpdid is
     * fetched first, and this method runs again once the value has been stored.
     */
    private void loadCurrentAd() {
        mLpdid = AdFoxUtils.getLpdidFromStorage(mContext);
        if (mLpdid != null) {
            String adUrl = AdFoxUtils.addLpdidToUrl(mCurrentAd.getUrl(), mLpdid);
            // A fresh converter per ad load collects every part of one wrapper chain, so no data
            // leaks from the previous ad.
            VastAdConverter<?> vastAdConverter =
                    new VastAdConverter<>(new AdFoxVastToVideoAdInfoConvertStrategy());
            // Resets the redirect budget for this ad; without it, earlier ads' wrappers would
            // count against this one.
            mWrapperRedirectsNumber = 0;
            Log.d(TAG, "AdManager adurl: " + adUrl);
            if (mRequestListener != null) {
                mRequestListener.onVastRequested();
            }
            loadAdPart(adUrl, vastAdConverter);
        } else {
            if (mAdfoxGetIdUrl == null || mAdfoxGetIdUrl.isEmpty()) {
                VastAdConverter<?> vastAdConverter =
                        new VastAdConverter<>(new AdFoxVastToVideoAdInfoConvertStrategy());
                mWrapperRedirectsNumber = 0;
                if (mRequestListener != null) {
                    mRequestListener.onVastRequested();
                }
                loadAdPart(mCurrentAd.getUrl(), vastAdConverter);
            } else {
                loadLpdidAndCurrentAd();
            }
        }
    }

    private void loadLpdidAndCurrentAd() {
        Call<Lpdid> lpdidCall = adApi.getLpdid(
                AdFoxUtils.buildLpdidRequestUrl(mAdfoxGetIdUrl)
        );
        activeCalls.add(lpdidCall);
        lpdidCall.enqueue(new Callback<Lpdid>() {
            @Override
            public void onResponse(Call<Lpdid> call, Response<Lpdid> response) {
                activeCalls.remove(call);
                // Success needs a 2xx status, a body and a non-null value. Anything else fails the
                // current ad with the error body's text, or an empty message if there is none or
                // it can't be read.
                if (response.isSuccessful() && response.body() != null && response.body().getValue() != null) {
                    mLpdid = response.body().getValue();
                    AdFoxUtils.putLpdidToStorage(mContext, mLpdid);
                    // Re-enters loadCurrentAd, which reads the lpdid back from storage to pick its
                    // path.
                    AdManager.this.loadCurrentAd();
                } else {
                    String msg = "";
                    if (response.errorBody() != null) {
                        try {
                            msg = response.errorBody().string();
                        } catch (IOException e) {}
                    }
                    onCurrentAdLoadError(new Throwable(msg));
                }
            }

            @Override
            public void onFailure(Call<Lpdid> call, Throwable t) {
                activeCalls.remove(call);
                onCurrentAdLoadError(t);
            }
        });
    }

    /**
     * Runs once the wrapper chain has resolved to a final ad.
     */
    private void onCurrentAdLoadSuccess(Ad.AdInfo info) {
        mCurrentAd.setInfo(info);
        mImpressionsCount = getAdImpressionsCount(mCurrentAd);
        // The impression error count restarts for each ad, so only this ad's failed impressions
        // count.
        mTrackingServiceFeedbackReceiver.mErrorsCount = 0;
        // Example: an ad with 2 impression URLs gives mImpressionsCount 2, so the gate stays
        // closed. It opens on the first non-error impression result or after 2 errors. An ad with
        // none opens the gate at once.
        mCanLoadNextAd = 0 == mImpressionsCount;
        mCurrentAd.onLoaded();

        if (mListener != null) {
            mListener.onAdLoaded(mCurrentAd);
        }
    }

    /**
     * A 2xx answer without a usable VAST is reported through onAdLoaded with NoBanner info, not as
     * an error, and the sequence may move on at once.
     */
    private void onAdNoBanner() {
        mCurrentAd.setInfo(new NoBanner());
        mCanLoadNextAd = true;

        if (mListener != null) {
            mListener.onAdLoaded(mCurrentAd);
        }
    }

    private int getAdImpressionsCount(Ad ad) {

        // Only VideoAdInfo carries trackings; NoBanner and other infos count as zero impressions.
        if (ad.hasAdInfo() && ad.getInfo() instanceof VideoAdInfo) {
            return ((VideoAdInfo) ad.getInfo())
                    .getTrackingsByType(AdFoxTrackingType.IMPRESSION.toString())
                    .size();
        }
        return 0;
    }

    private void onCurrentAdLoadError(Throwable adException) {
        // Opens the gate so a failed ad never blocks the rest of the sequence.
        mCanLoadNextAd = true;

        if (mListener != null) {
            mListener.onAdError(mCurrentAd, adException);
        }
    }

    private void loadAdPart(String url, final VastAdConverter<?> vastAdConverter) {
            Call<Vast> adDataCall = adApi.getVast(url);
            activeCalls.add(adDataCall);
            adDataCall.enqueue(new Callback<Vast>() {
                @Override
                public void onResponse(Call<Vast> call, Response<Vast> response) {
                    activeCalls.remove(call);
                    Vast vast = response.body();
                    Log.d("VAST: ", response.body() == null ? "body is null" : response.body().toString());
                    // A 2xx response with a VAST version is a parsed part. A 2xx response with no
                    // body or no version is a no-banner result. Any other status is an error
                    // carrying the error body's text.
                    boolean isVastComplete = response.isSuccessful() && vast != null && vast.getVersion() != null;
                    boolean isNoBanner = response.isSuccessful() && (vast == null || vast.getVersion() == null);
                    if (isVastComplete) {
                        onAdPartLoadSuccess(vast, vastAdConverter);
                    } else if (isNoBanner) {
                        onAdNoBanner();
                    } else {
                        String msg = "";
                        if (response.errorBody() != null) {
                            try {
                                msg = response.errorBody().string();
                            } catch (IOException e) {}
                        }
                        onCurrentAdLoadError(new Throwable(msg));
                    }
                }

                @Override
                public void onFailure(Call<Vast> call, Throwable t) {
                    activeCalls.remove(call);
                    onCurrentAdLoadError(t);
                }
            });
    }

    private void onAdPartLoadSuccess(Vast adData, VastAdConverter<?> vastAdConverter) {
        // A true result means the converter holds a finished ad. A false result means the last
        // part was a wrapper, whose URL is requested next with the same converter.
        if (vastAdConverter.convertAndAppend(adData)) {
            onCurrentAdLoadSuccess(vastAdConverter.returnResult());
        } else {
            if (++mWrapperRedirectsNumber <= MAX_WRAPPER_REDIRECTS) {
                loadAdPart(vastAdConverter.getLastWrappedUrl(), vastAdConverter);
            } else {
                onCurrentAdLoadError(new Throwable("Max wrapper redirects count exceeded."));
            }
        }
    }

    /**
     * Загружает следующую рекламу из последовательности или откладывает загрузку до отслеживания показа.
     */
    public void loadNextAd() {
        if (mCanLoadNextAd) {
            mIsLoadNextAdWaiting = false;
            // The next ad is found by the current ad's position. On the last ad nothing is loaded
            // and no listener is called.
            int nextAdIndex = mAdsSequence.indexOf(mCurrentAd) + 1;
            if (nextAdIndex < mAdsSequence.size()) {
                mCurrentAd = mAdsSequence.get(nextAdIndex);
                loadCurrentAd();
            }
        } else {
            mIsLoadNextAdWaiting = true;
        }
    }

    public void stop() {
        wasStopped = true;
        // Before start there is nothing to cancel or unregister, so only the flag is set.
        if (wasStarted) {
            for (Call call : activeCalls) {
                call.cancel();
            }
            // Reports the close to the current ad before the receiver is removed.
            mCurrentAd.adClosed();
            mContext.unregisterReceiver(mTrackingServiceFeedbackReceiver);
        }
    }

    void onAdError(Ad ad) {
        mCanLoadNextAd = true;
        // Sends the current ad's ERROR trackings, then moves on.
        trackCloseAndLoadNextAd(ad, AdFoxTrackingType.ERROR.toString());
    }

    void trackAdClickAndTryLoadNextAd(boolean withAdClick) {
        // Click tracking always goes out; the extra add-click tracking only when withAdClick is
        // true.
        track(mCurrentAd, AdFoxTrackingType.CLICK_TRACKING.toString());

        if (withAdClick) {
            track(mCurrentAd, AdFoxTrackingType.ADD_CLICK.toString());

        }

        if (mCurrentAd.hasAdInfo() && mCurrentAd.getInfo() instanceof VideoAdInfo) {
            // A close action of YES sends close tracking and opens the gate. Otherwise the gate is
            // closed, so the loadNextAd call below only records a waiting request. Non-video ads
            // leave the gate as it was.
            if (((VideoAdInfo) mCurrentAd.getInfo()).getCloseAct().equals(AdCloseEnum.YES)) {
                track(mCurrentAd, AdFoxTrackingType.CLOSE.toString());
                mCanLoadNextAd = true;
            } else {
                mCanLoadNextAd = false;
            }
        }
        loadNextAd();
    }

    void trackCloseAndLoadNextAd(Ad ad, String trackingType) {
        // Opens the gate first, so the loadNextAd call advances at once.
        mCanLoadNextAd = true;
        track(ad, trackingType);
        loadNextAd();
    }

    void track(Ad ad, String trackingType) {
        // Events from an ad that is no longer current are dropped, so a late event can't send
        // another ad's trackings.
        if (ad != mCurrentAd) {
            return;
        }
        if (ad.hasAdInfo() && ad.getInfo() instanceof VideoAdInfo) {
            List<Tracking> adTrackings = ((VideoAdInfo) ad.getInfo()).getTrackingsByType(trackingType);
            PendingIntent pendingIntent = null;
            // Only impression trackings get the feedback PendingIntent. One intent with request
            // code 0 is shared by every impression URL of the ad, and each service run can fire it
            // back to the receiver.
            if (!adTrackings.isEmpty() && trackingType.equals(AdFoxTrackingType.IMPRESSION.toString())) {
                pendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_BROADCAST_IMPRESSION_TRACKED), PendingIntent.FLAG_UPDATE_CURRENT);
            }
            for (Tracking tracking : adTrackings) {
                sendTrackingToService(tracking, pendingIntent, mAdSendCookies);
            }
        }
    }

    private void sendTrackingToService(Tracking tracking, PendingIntent pendingIntent, boolean adSendCookies) {
        // Every tracking URL becomes its own foreground-service start. The pending broadcast extra
        // is null for all types but impressions.
        Intent serviceIntent = new Intent(mContext, TrackingService.class);
        serviceIntent.putExtra("user_agent", mUserAgent);
        serviceIntent.putExtra("tracking_url", tracking.getUrl());
        serviceIntent.putExtra("tracking_type", tracking.getType());
        serviceIntent.putExtra("pending_broadcast", pendingIntent);
        serviceIntent.putExtra("traking_send_cookies", adSendCookies);
        ContextCompat.startForegroundService(mContext, serviceIntent);
    }

    /**
     * Decides when the current ad's impressions count as done, from the result code
     * TrackingService sets on the impression broadcast.
     */
    private class TrackingServiceFeedbackReceiver extends BroadcastReceiver {

        /**
         * Reset for each loaded ad, so only the current ad's failures count.
         */
        private int mErrorsCount = 0;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_BROADCAST_IMPRESSION_TRACKED.equals(intent.getAction())) {
                // 662 - код ошибки отправки показа от TrackingService
                if (TrackingService.TRACKING_RESULT_ERROR == getResultCode()) {
                    // Example with 3 impression URLs: two errors then a success opens the gate on
                    // the success. Three errors open it on the third. A success always opens it at
                    // once.
                    mErrorsCount++;
                    if (mErrorsCount == mImpressionsCount) {
                        onImpressionTracked();
                    }
                } else {
                    onImpressionTracked();
                }
            }
        }

        /**
         * Opens the gate and replays a loadNextAd that was deferred while impressions were
         * pending.
         */
        private void onImpressionTracked() {
            mCanLoadNextAd = true;
            if (mIsLoadNextAdWaiting) {
                loadNextAd();
            }
        }
    }
}
