/*
 * Caches the device's advertising id for later reads. setupAdvertisingString starts a background
 * task that asks Google Play services for the id, and the task hands its result back on the main
 * thread, where it is stored in the shared singleton. Until that finishes getAdvertisingId returns
 * null. Once id holds any value, empty included, later setup calls do nothing.
 */
package ru.welsavia.channelone.tv1player.util;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdHelper {
    private static volatile AdvertisingIdHelper instance;

    private String id = null;

    public static AdvertisingIdHelper getInstance() {
        if (instance == null) {
            synchronized (AdvertisingIdHelper.class) {
                if (instance == null) {
                    instance = new AdvertisingIdHelper();
                }
            }
        }
        return instance;
    }

    public String getAdvertisingId() {
        return id;
    }

    public void setupAdvertisingString(Context context) {
        if (id == null) {
            GetGAIDTask getGAIDTask = new GetGAIDTask(context);
            // AsyncTask.execute must be called from the main thread; the lookup runs in
            // doInBackground because the Play services call blocks.
            getGAIDTask.execute();
        }
    }


    private class GetGAIDTask extends AsyncTask<String, Integer, String> {

        private Context context;

        GetGAIDTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... strings) {
            AdvertisingIdClient.Info adInfo = null;
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
                boolean isLAT = adInfo.isLimitAdTrackingEnabled();
                // With limited ad tracking on, an empty string is stored instead of the id.
                if (isLAT)
                    return "";
            } catch (IOException e) {
                Loggi.e("IO_EXCEPTION: ", e);
            } catch (GooglePlayServicesNotAvailableException e) {
                Loggi.e("GOOGLE_PLAY_SERVICES_NOT_AVAILABLE: ", e);
            } catch (GooglePlayServicesRepairableException e) {
                Loggi.e("GOOGLE_PLAY_SERVICES_REPAIRABLE: ", e);
            } catch (Exception e) {
                Loggi.e("EXCEPTION: ", e);
            }
            // If getAdvertisingIdInfo threw, adInfo is still null and an empty string results.
            return adInfo != null ? adInfo.getId() : "";
        }

        @Override
        protected void onPostExecute(String gaid) {
            id = gaid;
        }
    }
}
