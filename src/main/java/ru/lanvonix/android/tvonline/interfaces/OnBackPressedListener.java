/*
 * One callback for handling the back key.
 */
package ru.lanvonix.android.tvonline.interfaces;

public interface OnBackPressedListener {

    void onBackPressed();
}
