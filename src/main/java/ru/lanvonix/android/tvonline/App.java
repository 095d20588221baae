/*
 * Sets up app-wide services once per process and schedules two delayed prompts that activities
 * pick up through LiveData. onCreate starts Firebase and the Valvoro SDK, builds the LiveData
 * holders and one Retrofit client on the ad_url resource, creates the two ITV services,
 * initializes mobile ads, and then starts both timers. When the first timer ends, a start-window
 * request runs and its info message is posted to liveInfoDialog. When the second ends,
 * NEED_SHOW_RATE_DIALOG is posted to liveShowRateApp. The static getters return null until
 * onCreate has run, so other classes can use them only after the application has been created.
 */
package ru.lanvonix.android.tvonline;

import android.app.Application;
import android.os.CountDownTimer;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.welsavia.channelone.tv1player.ValvoroSDK;
import ru.lanvonix.android.tvonline.interfaces.IStartWindowNetwork;
import ru.lanvonix.android.tvonline.interfaces.ITV;
import ru.lanvonix.android.tvonline.models.InfoMessage;
import ru.lanvonix.android.tvonline.models.StartWindowModel;
import ru.lanvonix.android.tvonline.utils.Constants;

public class App extends Application {
    /**
     * Set in onCreate and also used there as the guard, so the setup body runs only while it is
     * still null.
     */
    private static App instance;

    private MutableLiveData<InfoMessage> liveInfoDialog;
    private MutableLiveData<Integer> liveShowRateApp;
    private FirebaseAnalytics analytics;
    private Retrofit mRetrofit;

    /**
     * Both stay null until onCreate assigns them; TVRepository and SplashActivity read them
     * through the static getters.
     */
    private static ITV itv;
    private static ITV adInterface;

    public static ITV getITV() {
        return itv;
    }

    public static ITV getAdInterface() {
        return adInterface;
    }

    /**
     * Runs once, when TimerForStartWindow finishes. It uses its own IStartWindowNetwork service
     * rather than mRetrofit. The info message from a non-null body goes through setInfoMessage; a
     * failure is only logged, so no dialog appears.
     */
    private void getInfoForInfoDialog() {
        IStartWindowNetwork.Factory.create().getInformationForWindow()
                .enqueue(new Callback<StartWindowModel>() {
                    @Override
                    public void onResponse(@NonNull Call<StartWindowModel> call, @NonNull Response<StartWindowModel> response) {
                        // Retrofit gives a null body for non-2xx statuses, so those responses post
                        // nothing.
                        if (response.body() != null) {
                            setInfoMessage(response.body().getInfoMessage());
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<StartWindowModel> call, @NonNull Throwable t) {
                        Log.e(App.class.getSimpleName(), t.getMessage());
                    }
                });
    }

    public static App getInstance() {
        return instance;
    }

    public FirebaseAnalytics getAnalytics() {
        return analytics;
    }

    public LiveData<InfoMessage> getLiveInfoDialog() {
        return liveInfoDialog;
    }

    public LiveData<Integer> getLiveShowRateApp() {
        return liveShowRateApp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (instance == null) {
            FirebaseApp.initializeApp(App.this);
            ValvoroSDK.init(App.this);
            analytics = FirebaseAnalytics.getInstance(this);
            liveInfoDialog = new MutableLiveData<>();
            liveShowRateApp = new MutableLiveData<>();
            // After this assignment getInstance no longer returns null, and a second onCreate call
            // would skip the whole block.
            App.instance = this;
            mRetrofit = new Retrofit.Builder()
                    .baseUrl(getString(R.string.ad_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            // Both services come from the same Retrofit and base URL, so itv and adInterface call
            // the same endpoints.
            itv = mRetrofit.create(ITV.class);
            adInterface = mRetrofit.create(ITV.class);
            MobileAds.initialize(this, getString(R.string.app_id));
            // CountDownTimer runs its callbacks on the thread that created it, here the main
            // thread, which the setValue calls in onFinish require. With these delays the timers
            // end after 90000 ms and 180000 ms, and their 1000 ms ticks are ignored.
            new TimerForStartWindow(getTimeForStartInfoWindow(), 1000).start();
            new TimerForShowRateDialog(getTimeForShowRateDialog(), 1000).start();
        }
    }

    private long getTimeForStartInfoWindow() {
        //90 sec
        return 30000 * 3;
    }

    private long getTimeForShowRateDialog() {
        //180 sec
        return 30000 * 6;
    }

    /**
     * liveInfoDialog is null before onCreate, so an early call is dropped. A null argument is what
     * BaseActivity posts to clear a message after showing it.
     */
    public void setInfoMessage(InfoMessage infoMessage) {
        if (liveInfoDialog == null) {
            return;
        }
        liveInfoDialog.setValue(infoMessage);
    }

    /**
     * Replaces NEED_SHOW_RATE_DIALOG with another value. LiveData hands its latest value to each
     * new observer, so without this every activity created later would start the review flow
     * again.
     */
    public void rateAppWasShowing() {
        liveShowRateApp.setValue(Constants.RATE_DIALOG_WAS_SHOWING);
    }

    /**
     * Only onFinish matters; it starts the info request once the delay passes.
     */
    private class TimerForStartWindow extends CountDownTimer {

        public TimerForStartWindow(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            getInfoForInfoDialog();
        }
    }

    private class TimerForShowRateDialog extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public TimerForShowRateDialog(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // Guards the case where onCreate never built the holder.
            if (liveShowRateApp != null) {
                liveShowRateApp.setValue(Constants.NEED_SHOW_RATE_DIALOG);
            }
        }
    }


}
