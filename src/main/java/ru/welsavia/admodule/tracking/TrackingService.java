/*
 * Sends one tracking request for each started intent. It reads the URL, user agent, cookie flag
 * and an optional PendingIntent from the extras, issues the request through TrackingApi, and
 * reports the outcome by sending the PendingIntent with TRACKING_RESULT_OK or
 * TRACKING_RESULT_ERROR. IntentService delivers intents one at a time on its worker thread. The
 * request itself is enqueued, so onHandleIntent returns before the response arrives, and the
 * outcome is reported from Retrofit's callbacks.
 */
package ru.welsavia.admodule.tracking;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.welsavia.admodule.api.RetrofitXmlClient;
import ru.welsavia.admodule.api.TrackingApi;

public class TrackingService extends IntentService {
  private static final String TAG = TrackingService.class.getSimpleName();
  private static final boolean LOCAL_LOG = false;
  public static final String EXTRA_USER_AGENT = "user_agent";
  public static final String EXTRA_TRACKING_URL = "tracking_url";
  public static final String EXTRA_TRACKING_TYPE = "tracking_type";
  public static final String EXTRA_PENDING_BROADCAST = "pending_broadcast";
  public static final String EXTRA_TRACKING_SEND_COOKIES = "traking_send_cookies";
  /**
   * These values go out as the PendingIntent's result code, so the receiver tells success from
   * failure by them.
   */
  public static final int TRACKING_RESULT_OK = 660;
  public static final int TRACKING_RESULT_ERROR = 662;
  /**
   * The prefix check also admits https URLs. Any other scheme is reported as an error without a
   * request.
   */
  private static final String BASE_URL_START = "http";

  public TrackingService() {
    super(TrackingService.class.getSimpleName());
  }

  @Override
  public void onCreate() {
    super.onCreate();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      String channelId = "channel_id";
      int importance = NotificationManager.IMPORTANCE_DEFAULT;
      // Creating a channel whose id already exists has no effect, so repeating this in every
      // onCreate is harmless.
      NotificationChannel notificationChannel = new NotificationChannel(channelId, "channel_name", importance);
      NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
      if (notificationManager != null) {
        notificationManager.createNotificationChannel(notificationChannel);
      }
      // From Android O, a started service must call startForeground soon after it starts. The
      // notification posts to the channel created just above, with the system's upload icon and
      // empty text.
      startForeground(1, new NotificationCompat.Builder(this,channelId)
              .setSmallIcon(android.R.drawable.stat_sys_upload)
              .setContentTitle("")
              .setContentText("")
              .build());
    }
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      // fromIntent has already stripped the whitespace from the URL, so a URL with leading spaces
      // still passes the prefix check.
      final TrackingHolder trackingHolder = TrackingHolder.fromIntent(intent);
      if (trackingHolder.trackingUrl.startsWith(BASE_URL_START)) {
        // The client is obtained per intent, using that intent's cookie flag and user agent.
        TrackingApi trackingApi = RetrofitXmlClient
            .getClient(getApplicationContext(),
                trackingHolder.trackerSendCookies,
                trackingHolder.userAgent)
            .create(TrackingApi.class);
        trackingApi.trackRequest(trackingHolder.trackingUrl)
            .enqueue(new Callback<ResponseBody>() {
              @Override
              public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // isSuccessful covers only 2xx status codes, so for example a 404 is reported as
                // TRACKING_RESULT_ERROR.
                if (response.isSuccessful()) {
                  sendPendingBroadcast(trackingHolder.pendingBroadcast, TRACKING_RESULT_OK);
                } else {
                  sendPendingBroadcast(trackingHolder.pendingBroadcast, TRACKING_RESULT_ERROR);
                }
              }

              @Override
              public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                // Network or I/O failures report the same error code as a non-2xx response.
                sendPendingBroadcast(trackingHolder.pendingBroadcast, TRACKING_RESULT_ERROR);
              }
            });
      } else {
        sendPendingBroadcast(trackingHolder.pendingBroadcast, TRACKING_RESULT_ERROR);
      }
    }
  }

  /**
   * A null PendingIntent means the sender wants no result. A cancelled PendingIntent is only
   * logged, so the request's outcome is simply lost.
   */
  private void sendPendingBroadcast(@Nullable PendingIntent intent, int result) {
    if (intent != null) {
      try {
        intent.send(result);
      } catch (PendingIntent.CanceledException e) {
        Log.e(TAG, "Pending broadcast can't be sent because it was canceled.", e);
      }
    }
  }

  private static class TrackingHolder {
    final String userAgent;
    final String trackingUrl;
    final String trackingType;
    final PendingIntent pendingBroadcast;
    final boolean trackerSendCookies;

    static TrackingHolder fromIntent(Intent intent) {
      return new TrackingHolder(
          intent.getStringExtra(EXTRA_USER_AGENT),
          intent.getStringExtra(EXTRA_TRACKING_URL).replaceAll("\\s", ""),
          intent.getStringExtra(EXTRA_TRACKING_TYPE),
          intent.getParcelableExtra(EXTRA_PENDING_BROADCAST),
          intent.getBooleanExtra(EXTRA_TRACKING_SEND_COOKIES, false)
      );
    }

    private TrackingHolder(String userAgent, String trackingUrl,
                           String trackingType, PendingIntent pendingBroadcast, boolean trackingSendCookies) {
      this.userAgent = userAgent;
      this.trackingUrl = trackingUrl;
      this.trackingType = trackingType;
      this.pendingBroadcast = pendingBroadcast;
      this.trackerSendCookies = trackingSendCookies;
    }

    @Override
    public String toString() {
      return " type = " + trackingType + "; trackedUrl = " + trackingUrl
          + "; pendingBroadcast = " + pendingBroadcast + "; sendCookies = " + trackerSendCookies;
    }
  }
}
