/*
 * Base for screens that show the two app-wide prompts posted by App. In onCreate each subclass
 * subscribes to App's LiveData. An info message opens a custom alert, and a NEED_SHOW_RATE_DIALOG
 * value starts the Play in-app review flow. After handling either one, the observer writes a value
 * back to App, so activities that subscribe later do not repeat the prompt. A finished review flow
 * is recorded in preferences under the rate_status key and stops later review requests.
 */
package ru.lanvonix.android.tvonline.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

import ru.lanvonix.android.tvonline.App;
import ru.lanvonix.android.tvonline.R;
import ru.lanvonix.android.tvonline.models.InfoMessage;
import ru.lanvonix.android.tvonline.utils.Constants;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Last info dialog created; the button handlers dismiss it through this field.
     */
    private Dialog dialog;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Observing with this activity as owner delivers values only while it is started and drops
        // the observer on destroy.
        App.getInstance().getLiveInfoDialog().observe(this, new Observer<InfoMessage>() {
            @Override
            public void onChanged(InfoMessage infoMessage) {
                if (infoMessage != null) {
                    createInfoAlert(infoMessage);
                    // Clears the value because LiveData replays its latest value to new observers.
                    // The null that setValue delivers at once comes back into this observer and is
                    // ignored by the check above.
                    App.getInstance().setInfoMessage(null);
                }
            }
        });
        App.getInstance().getLiveShowRateApp().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                if (integer != null) {
                    if (integer == Constants.NEED_SHOW_RATE_DIALOG) {
                        rateApp();
                        // Marks the request as handled even when rateApp returns early, so no
                        // later activity retries it.
                        App.getInstance().rateAppWasShowing();
                    }
                }
            }
        });
    }

    private void createInfoAlert(InfoMessage infoMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent because the dialog becomes the parent through setView.
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.info_alert, null, false);
        final Button btnNo, btnYes;
        final TextView title, text;
        ImageView img;

        btnNo = view.findViewById(R.id.btnNo);
        btnYes = view.findViewById(R.id.btnYes);

        title = view.findViewById(R.id.title);
        text = view.findViewById(R.id.text);
        img = view.findViewById(R.id.img);

        String title_alert = infoMessage.getTitle();
        String body_alert = infoMessage.getText();
        // Missing button labels, like a missing title and text below, become empty strings instead
        // of passing null to setText.
        String btnNoText = infoMessage.getBtn_no() == null ? "" : infoMessage.getBtn_no();
        String btnYesText = infoMessage.getBtn_yes() == null ? "" : infoMessage.getBtn_yes();

        title.setText(title_alert == null ? "" : title_alert);
        text.setText(body_alert == null ? "" : body_alert);
        // Glide loads the image asynchronously and binds the request to this activity's lifecycle.
        Glide.with(this).load(infoMessage.getImg()).into(img);

        btnNo.setText(btnNoText);
        btnYes.setText(btnYesText);
        builder.setView(view);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                    openUrl(infoMessage.getUrl());
                }
            }
        });
        // dialog is assigned before show, so it is already set when either button can be tapped.
        dialog = builder.create();
        dialog.show();
    }

    private void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Returns without asking Play if the review flow already completed once. The completion
     * listener records the flow even when the user leaves without reviewing, and it gives no
     * result. If requestReviewFlow fails, nothing is saved, so a later request can try again.
     */
    private void rateApp() {
        ReviewManager reviewManager = ReviewManagerFactory.create(this);
        if (reviewManager == null || getResult()) {
            return;
        }

        Task<ReviewInfo> request = reviewManager.requestReviewFlow();

        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = reviewManager.launchReviewFlow(BaseActivity.this, reviewInfo);

                flow.addOnCompleteListener(flowTask -> saveResult());
            }
        });
    }

    final void saveResult() {
        // getPreferences opens a file named after the activity class, so the flag is kept
        // separately for each subclass of this activity.
        preferences = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(getString(R.string.rate_status), true);
        // commit writes synchronously on the calling thread instead of in the background.
        editor.commit();
    }

    private boolean getResult() {
        preferences = getPreferences(MODE_PRIVATE);
        return preferences.getBoolean(getString(R.string.rate_status), false);
    }
}
