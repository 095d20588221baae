/*
 * Shows one server-provided full-screen ad before opening MainActivity. initGUI hides the progress
 * bar and both buttons and then requests the ad list through App's adInterface. If the first ad
 * exists, its fields fill the views, the load button appears, and the close button appears 3
 * seconds later. With no ad, no body or a failure, it goes straight to MainActivity. Tapping load
 * opens the ad URL in another app, and the open flag makes the next onResume continue to
 * MainActivity.
 */
package ru.lanvonix.android.tvonline.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.lanvonix.android.tvonline.App;
import ru.lanvonix.android.tvonline.R;
import ru.lanvonix.android.tvonline.models.FullAd;
import ru.lanvonix.android.tvonline.models.ListFull;

public class SplashActivity extends AppCompatActivity {
    private TextView tittle, text, text_sub;
    private ImageView img;
    private Button load, close;
    private ProgressBar progressBar;
    private String url;
    /**
     * Set by openLink and read in onResume. It is true only between leaving for the ad link and
     * coming back.
     */
    private boolean open = false;
    /**
     * The activity itself, kept so the anonymous callbacks can reach Glide and openLink.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_layout);
        context = this;
        initGUI();
    }

    private void initGUI() {
        progressBar = findViewById(R.id.progress);
        // Progress and both buttons stay hidden until the ad response decides what to show.
        progressBar.setVisibility(View.GONE);

        tittle = findViewById(R.id.tittle);
        text = findViewById(R.id.text);
        text_sub = findViewById(R.id.text_sub);
        img = findViewById(R.id.logo);

        load = findViewById(R.id.load);
        load.setVisibility(View.GONE);

        close = findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openContentActivity();
            }
        });
        close.setVisibility(View.GONE);


        App.getAdInterface().getFull().enqueue(new Callback<ListFull>() {
            @Override
            public void onResponse(@NonNull Call<ListFull> call, @NonNull Response<ListFull> response) {
                // A non-2xx response has no body; like an empty list it shows no ad and moves on.
                final List<FullAd> arrayList = response.body() != null ? response.body().getList() : null;
                // Made visible before the branch; in the no-ad branch the activity is left at
                // once, and with an ad it spins during the 3-second wait.
                progressBar.setVisibility(View.VISIBLE);
                if (arrayList != null && arrayList.size() > 0) {
                    // Only the first ad in the list is used; any others are ignored.
                    Glide.with(context).load(arrayList.get(0).getImg()).into(img);
                    tittle.setText(arrayList.get(0).getTittle());
                    text.setText(arrayList.get(0).getText());
                    text_sub.setText(arrayList.get(0).getText_sub());
                    load.setText(arrayList.get(0).getButton());
                    url = arrayList.get(0).getUrl();
                    load.setVisibility(View.VISIBLE);
                    load.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With a null URL the button stays visible but a tap does nothing.
                            if (url != null) {
                                openLink(((SplashActivity) context), url);
                            }
                        }
                    });
                    // 3000 ms with 1000 ms ticks that are ignored; when it ends, the spinner gives
                    // way to the close button.
                    new CountDownTimer(3000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            progressBar.setVisibility(View.GONE);
                            close.setVisibility(View.VISIBLE);
                        }
                    }.start();
                } else {
                    openContentActivity();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ListFull> call, @NonNull Throwable t) {
                openContentActivity();
            }
        });
    }

    /**
     * finish removes the splash, so pressing back in MainActivity does not return here.
     */
    private void openContentActivity() {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Clears the flag before leaving so a pending link return cannot also open MainActivity.
        open = false;
        super.onBackPressed();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // false on the first resume, so a fresh launch waits for the ad; after the ad link the
        // flag is reset first, so MainActivity opens only once.
        if (open) {
            open = false;
            openContentActivity();
        }
    }

    public void openLink(Activity activity, String url) {
        // Set before startActivity so that the onResume after the user returns sees it.
        open = true;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(intent);
    }
}
