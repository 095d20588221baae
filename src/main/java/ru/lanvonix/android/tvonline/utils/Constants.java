/*
 * Holds mutable static ints for rate-dialog state; the second defaults to zero.
 */
package ru.lanvonix.android.tvonline.utils;

public class Constants {
    public static int RATE_DIALOG_WAS_SHOWING=1;

    public static int NEED_SHOW_RATE_DIALOG;

}
