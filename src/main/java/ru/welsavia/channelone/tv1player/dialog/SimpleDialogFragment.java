/*
 * Shows an AlertDialog with an optional title, message, positive button and negative button, all
 * taken from arguments that Builder writes. onAttach finds the host activity or target fragment
 * that implements DialogActionsListener. Each button click and each cancel is reported to that
 * listener. AlertDialog closes itself after a button click, so the click handlers do not dismiss
 * it.
 */
package ru.welsavia.channelone.tv1player.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class SimpleDialogFragment extends DialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_CONTENT = "content";
    private static final String ARG_POSITIVE_TEXT = "positive_text";
    private static final String ARG_NEGATIVE_TEXT = "negative_text";
    private static final String ARG_CANCELED_ON_TOUCH_OUTSIDE = "canceled_on_touch_outside";
    private DialogActionsListener mButtonClickListener;

    public interface DialogActionsListener {
        void onPositive(SimpleDialogFragment simpleDialogFragment);

        void onNegative(SimpleDialogFragment simpleDialogFragment);

        void onNeutral(SimpleDialogFragment simpleDialogFragment);

        void onCancel(SimpleDialogFragment simpleDialogFragment);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity wins over the target fragment. If neither implements
        // DialogActionsListener, attaching throws IllegalStateException, so every callback below
        // has a listener.
        if (getActivity() instanceof DialogActionsListener) {
            mButtonClickListener = (DialogActionsListener) context;
        } else if (getTargetFragment() instanceof DialogActionsListener) {
            mButtonClickListener = (DialogActionsListener) getTargetFragment();
        } else {
            throw new IllegalStateException("Activity or target fragment must implements " +
                    "OnDialogButtonClickListener!");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Bundle args = getArguments();
        // Builder always writes every key, even with a null value, so these containsKey checks are
        // true for any fragment made by Builder.
        if (args.containsKey(ARG_TITLE)) {
            builder.setTitle(args.getString(ARG_TITLE));
        }

        if (args.containsKey(ARG_CONTENT)) {
            builder.setMessage(args.getString(ARG_CONTENT));
        }

        if (args.containsKey(ARG_POSITIVE_TEXT)) {
            builder.setPositiveButton(args.getString(ARG_POSITIVE_TEXT), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Runs before AlertDialog closes the dialog, and the dialog closes without
                    // going through onCancel.
                    mButtonClickListener.onPositive(SimpleDialogFragment.this);
                }
            });
        }

        if (args.containsKey(ARG_NEGATIVE_TEXT)) {
            builder.setNegativeButton(args.getString(ARG_NEGATIVE_TEXT), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mButtonClickListener.onNegative(SimpleDialogFragment.this);
                }
            });
        }

        Dialog dialog = builder.create();
        // The default of true applies only when the key is missing. Builder writes false unless
        // canceledOnTouchOutside(true) was called.
        dialog.setCanceledOnTouchOutside(args.getBoolean(ARG_CANCELED_ON_TOUCH_OUTSIDE, true));
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Reached by a back press, or by a touch outside when that is allowed. Button clicks
        // dismiss the dialog rather than cancel it, so they do not arrive here.
        mButtonClickListener.onCancel(this);
    }

    /**
     * Collects the texts and options and stores them as the fragment's arguments, so the framework
     * can rebuild the dialog from them.
     */
    public static class Builder {

        private String mTitle;
        private String mContent;
        private Bundle mAdditionalParams;
        private String mNegativeText;
        private String mPositiveText;
        private boolean mCanceledOnTouchOutside;

        public Builder title(String text) {
            mTitle = text;
            return this;
        }

        public Builder content(String text) {
            mContent = text;
            return this;
        }

        public Builder positiveText(String text) {
            mPositiveText = text;
            return this;
        }

        public Builder negativeText(String text) {
            mNegativeText = text;
            return this;
        }

        public Builder canceledOnTouchOutside(boolean cancel) {
            mCanceledOnTouchOutside = cancel;
            return this;
        }

        public Builder addArguments(Bundle args) {
            mAdditionalParams = args;
            return this;
        }

        public SimpleDialogFragment build() {
            SimpleDialogFragment f = new SimpleDialogFragment();
            Bundle args = new Bundle();

            args.putString(ARG_TITLE, mTitle);
            args.putString(ARG_CONTENT, mContent);
            args.putString(ARG_POSITIVE_TEXT, mPositiveText);
            args.putString(ARG_NEGATIVE_TEXT, mNegativeText);
            args.putBoolean(ARG_CANCELED_ON_TOUCH_OUTSIDE, mCanceledOnTouchOutside);

            // The extra arguments are added last, so any of their keys that match a key above
            // replace that value.
            if (mAdditionalParams != null) {
                args.putAll(mAdditionalParams);
            }

            f.setArguments(args);

            return f;
        }
    }
}
