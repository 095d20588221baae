/*
 * Shows a dialog with four quality check boxes (Auto, High, Medium and Low) that behave like radio
 * buttons. Builder packs the title, the quality list, the preselected quality, the current bitrate
 * and the button texts into arguments. onCreateDialog reads them back, enables a level only if
 * some quality's bitrate falls in its band, checks the preselection and wires the buttons. The
 * shared check listener makes the tapped box the only checked one and detaches itself while it
 * changes boxes. The positive button reports the chosen Quality, or null for Auto, to the host
 * activity or target fragment found in onAttach.
 */
package ru.welsavia.channelone.tv1player.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import ru.welsavia.channelone.tv1player.R;
import ru.welsavia.channelone.tv1player.entities.Quality;

public class SelectQualityDialogFragment extends DialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_CONTENT = "content";
    private static final String ARG_CONTENT_DEFAULT = "content_default";
    private static final String ARG_CURRENT_BITRATE = "current_bitrate";
    private static final String ARG_POSITIVE_TEXT = "positive_text";
    private static final String ARG_NEGATIVE_TEXT = "negative_text";
    private static final String ARG_CANCELED_ON_TOUCH_OUTSIDE = "canceled_on_touch_outside";

    /**
     * Marks an unknown bitrate. Builder uses it by default, and getQualityDescription then adds no
     * estimate to the Auto label.
     */
    private static final int UNKNOWN_BITRATE = -1;

    private DialogActionsListener mButtonClickListener;
    /**
     * Qualities read from the arguments. The High, Medium and Low boxes carry tags that are
     * indices into this list.
     */
    List<Quality> qualityList;
    /**
     * The current choice; null means Auto.
     */
    Quality selectedQuality;
    CompoundButton.OnCheckedChangeListener listener;
    int currentBitrate;
    private CheckBox checkQualityAuto;
    private CheckBox checkQualityHigh;
    private CheckBox checkQualityMedium;
    private CheckBox checkQualityLow;

    public interface DialogActionsListener {
        void onPositive(Quality quality, SelectQualityDialogFragment selectQualityDialogFragment);
        void onNegative(SelectQualityDialogFragment selectQualityDialogFragment);
        void onCancel(SelectQualityDialogFragment selectQualityDialogFragment);
    }

    /**
     * Instances come from Builder; the framework uses this public constructor to restore one, and
     * its state is in the arguments.
     */
    public SelectQualityDialogFragment() {
        listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The listeners are detached before any box changes. Otherwise unselectAllQuality
                // unchecking the other boxes would fire this listener's else branch, which would
                // check each of them again.
                if (isChecked) {
                    unregisterCheckListeners();
                    unselectAllQuality();
                    changeSelectedQuality(buttonView);
                    registerCheckListeners();
                } else {
                    // Tapping the box that is already checked would leave nothing checked, so that
                    // box is checked again and the selection stays the same.
                    unregisterCheckListeners();
                    buttonView.setChecked(true);
                    registerCheckListeners();
                }
            }

            private void changeSelectedQuality(CompoundButton buttonView) {
                buttonView.setChecked(true);
                if (buttonView.getId() != checkQualityAuto.getId()) {
                    // The tag is the list index stored by the matching isXQualityExist call. Only
                    // enabled boxes get a tag, and disabled boxes cannot be tapped.
                    selectedQuality = qualityList.get((Integer) buttonView.getTag());
                } else {
                    // Auto maps to null, and onPositive passes that on as the chosen quality.
                    selectedQuality = null;
                }
            }
        };
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity wins over the target fragment. If neither implements
        // DialogActionsListener, attaching throws IllegalStateException, so the buttons and
        // onCancel always have a listener.
        if (getActivity() instanceof DialogActionsListener) {
            mButtonClickListener = (DialogActionsListener) activity;
        } else if (getTargetFragment() instanceof DialogActionsListener) {
            mButtonClickListener = (DialogActionsListener) getTargetFragment();
        } else {
            throw new IllegalStateException("Activity or target fragment must implements OnDialogButtonClickListener!");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The list, preselection and bitrate must be read before presetCheckBoxes and
        // setDefaultQualitySelection, which depend on them.
        Bundle args = getArguments();
        qualityList = getContent(args);
        selectedQuality = getSelectedQuality(args);
        currentBitrate = getCurrentBitrate(args);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_quality_dialog, null);
        builder.setView(view);

        presetCheckBoxes(view);
        // Boxes are checked before the listeners are registered, so the preset does not pass
        // through the listener's exclusive logic.
        setDefaultQualitySelection();
        registerCheckListeners();

        // Builder always writes every key, even when its value is null, so containsKey is true for
        // any fragment made by Builder.
        if (args.containsKey(ARG_TITLE)) {
            TextView textView = view.findViewById(R.id.fmd_title);
            textView.setText(args.getString(ARG_TITLE));
        }

        if (args.containsKey(ARG_POSITIVE_TEXT)) {
            Button button = view.findViewById(R.id.positive_action);
            button.setText(args.getString(ARG_POSITIVE_TEXT));
            // Reports the current selection, null for Auto, and then closes the dialog. Closing
            // this way does not reach onCancel.
            button.setOnClickListener(v -> {
                mButtonClickListener.onPositive(selectedQuality, SelectQualityDialogFragment.this);
                dismiss();
            });
        }
        if (args.containsKey(ARG_NEGATIVE_TEXT)) {
            Button button = view.findViewById(R.id.cancel_action);
            button.setText(args.getString(ARG_NEGATIVE_TEXT));
            button.setOnClickListener(v -> {
                mButtonClickListener.onNegative(SelectQualityDialogFragment.this);
                dismiss();
            });
        }

        Dialog dialog = builder.create();
        // The default of true applies only when the key is missing. Builder always writes the key,
        // so an unset builder gives false.
        dialog.setCanceledOnTouchOutside(args.getBoolean(ARG_CANCELED_ON_TOUCH_OUTSIDE, true));
        return dialog;
    }

    private void registerCheckListeners() {
        checkQualityAuto.setOnCheckedChangeListener(listener);
        checkQualityHigh.setOnCheckedChangeListener(listener);
        checkQualityMedium.setOnCheckedChangeListener(listener);
        checkQualityLow.setOnCheckedChangeListener(listener);
    }

    private void unregisterCheckListeners() {
        checkQualityAuto.setOnCheckedChangeListener(null);
        checkQualityHigh.setOnCheckedChangeListener(null);
        checkQualityMedium.setOnCheckedChangeListener(null);
        checkQualityLow.setOnCheckedChangeListener(null);
    }

    private void unselectAllQuality() {
        checkQualityAuto.setChecked(false);
        checkQualityHigh.setChecked(false);
        checkQualityMedium.setChecked(false);
        checkQualityLow.setChecked(false);
    }

    /**
     * Auto is checked when nothing is preselected. Otherwise the box that matches the preselected
     * quality's subclass is checked, and a quality of another subclass leaves every box unchecked.
     */
    private void setDefaultQualitySelection() {
        if (selectedQuality == null) {
            checkQualityAuto.setChecked(true);
        }
        checkQualityAuto.setText(getString(R.string.quality_auto, getQualityDescription()));

        if (selectedQuality instanceof Quality.Low) {
            checkQualityLow.setChecked(true);
        }

        if (selectedQuality instanceof Quality.Middle) {
            checkQualityMedium.setChecked(true);
        }

        if (selectedQuality instanceof Quality.High) {
            checkQualityHigh.setChecked(true);
        }
    }

    private String getQualityDescription() {
        // An estimate appears only while Auto is selected and a bitrate is known. Example: with a
        // bitrate above LOW_QUALITY_BITRATE and at most HIGH_QUALITY_BITRATE, the medium string is
        // lowercased and put into the quality_brackets format; otherwise the Auto label gets an
        // empty string.
        if (currentBitrate == UNKNOWN_BITRATE || selectedQuality != null) return "";
        String qualityDescription;
        // The bands are the same as in the isXQualityExist checks: up to LOW_QUALITY_BITRATE is
        // low, up to HIGH_QUALITY_BITRATE is medium, and anything above that is high.
        if (currentBitrate <= Quality.LOW_QUALITY_BITRATE) {
            qualityDescription = getString(R.string.quality_low).toLowerCase();
        } else if (currentBitrate <= Quality.HIGH_QUALITY_BITRATE) {
            qualityDescription = getString(R.string.quality_medium).toLowerCase();
        } else {
            qualityDescription = getString(R.string.quality_high).toLowerCase();
        }
        return getString(R.string.quality_brackets, qualityDescription);
    }

    private void presetCheckBoxes(View view) {
        checkQualityAuto = view.findViewById(R.id.checkQualityAuto);
        checkQualityHigh = view.findViewById(R.id.checkQualityHigh);
        checkQualityMedium = view.findViewById(R.id.checkQualityMedium);
        checkQualityLow = view.findViewById(R.id.checkQualityLow);

        // Each isXQualityExist call also stores the index of the first matching quality as the
        // box's tag, so enabling a box and tagging it happen together.
        checkQualityHigh.setEnabled(isHighQualityExist());
        checkQualityMedium.setEnabled(isMediumQualityExist());
        checkQualityLow.setEnabled(isLowQualityExist());
    }

    private boolean isLowQualityExist() {
        // Stops at the first quality in list order whose bitrate is at or below
        // LOW_QUALITY_BITRATE. An empty list leaves the box disabled and without a tag.
        for (Quality quality : qualityList) {
            if (quality.getBitrate() <= Quality.LOW_QUALITY_BITRATE) {
                checkQualityLow.setTag(qualityList.indexOf(quality));
                return true;
            }
        }
        return false;
    }

    private boolean isMediumQualityExist() {
        for (Quality quality : qualityList) {
            // The medium band is strictly above LOW_QUALITY_BITRATE and up to HIGH_QUALITY_BITRATE
            // inclusive. A bitrate equal to the low limit therefore counts as low, and one equal
            // to the high limit counts as medium.
            if (quality.getBitrate() > Quality.LOW_QUALITY_BITRATE && quality.getBitrate() <= Quality.HIGH_QUALITY_BITRATE) {
                checkQualityMedium.setTag(qualityList.indexOf(quality));
                return true;
            }
        }
        return false;
    }

    private boolean isHighQualityExist() {
        for (Quality quality : qualityList) {
            // Only bitrates strictly above HIGH_QUALITY_BITRATE count as high.
            if (quality.getBitrate() > Quality.HIGH_QUALITY_BITRATE) {
                checkQualityHigh.setTag(qualityList.indexOf(quality));
                return true;
            }
        }
        return false;
    }

    private Quality getSelectedQuality(Bundle args) {
        // A missing key gives null, which selects Auto.
        return args.containsKey(ARG_CONTENT_DEFAULT)
                ? (Quality) args.getSerializable(ARG_CONTENT_DEFAULT)
                : null;
    }

    private List<Quality> getContent(Bundle args) {
        List<Quality> content = new ArrayList<>();
        // A missing or null list becomes an empty one. The three band loops then find nothing, and
        // High, Medium and Low all stay disabled.
        if (args.containsKey(ARG_CONTENT)) {
            content = (ArrayList<Quality>) args.getSerializable(ARG_CONTENT);
            if (content == null) {
                content = new ArrayList<>();
            }
        }
        return content;
    }

    private int getCurrentBitrate(Bundle args) {
        // A missing key gives UNKNOWN_BITRATE, so the Auto label shows no estimate.
        return args.getInt(ARG_CURRENT_BITRATE, UNKNOWN_BITRATE);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        mButtonClickListener.onCancel(this);
    }

    /**
     * Collects the options and writes them into the fragment's arguments, so the framework can
     * rebuild the dialog from them.
     */
    public static class Builder {

        private String mTitle;
        private Bundle mAdditionalParams;
        private String mNegativeText;
        private String mPositiveText;
        private ArrayList<Quality> mContent;
        private Quality defaultValue;
        /**
         * Stays false unless canceledOnTouchOutside is called, and build writes it in every case.
         */
        private boolean mCanceledOnTouchOutside;
        private int mCurrentBitrate = UNKNOWN_BITRATE;

        public Builder title(String text) {
            mTitle = text;
            return this;
        }

        public Builder content(ArrayList<Quality> content) {
            mContent = content;
            return this;
        }

        public Builder defaultValue(Quality defaultQuality) {
            defaultValue = defaultQuality;
            return this;
        }

        public Builder currentBitrate(int bitrate) {
            mCurrentBitrate = bitrate;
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

        public SelectQualityDialogFragment build() {
            SelectQualityDialogFragment f = new SelectQualityDialogFragment();
            Bundle args = new Bundle();

            args.putString(ARG_TITLE, mTitle);
            args.putSerializable(ARG_CONTENT, mContent);
            args.putSerializable(ARG_CONTENT_DEFAULT, defaultValue);
            args.putString(ARG_POSITIVE_TEXT, mPositiveText);
            args.putString(ARG_NEGATIVE_TEXT, mNegativeText);
            args.putBoolean(ARG_CANCELED_ON_TOUCH_OUTSIDE, mCanceledOnTouchOutside);
            // An unset builder stores -1, so Auto then shows no estimate.
            args.putInt(ARG_CURRENT_BITRATE, mCurrentBitrate);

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
