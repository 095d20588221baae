/*
 * Sets the main layout and hands each back press to the fragment with id list_fragment when it
 * implements OnBackPressedListener. Otherwise the activity's default back handling runs.
 */
package ru.lanvonix.android.tvonline.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import ru.lanvonix.android.tvonline.R;
import ru.lanvonix.android.tvonline.interfaces.OnBackPressedListener;

/**
 * The main screen: the channel grid of ListITVFragmentView, which also decides what back does here.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout must hold the fragment with id list_fragment that onBackPressed looks up.
        setContentView(R.layout.activity_main);
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.list_fragment);
        // A missing fragment (null) fails instanceof just like one without the listener. In that
        // case super runs; in the other case the fragment alone decides and super is not called.
        if (fragment instanceof OnBackPressedListener) {
            ((OnBackPressedListener) fragment).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
