package ru.welsavia.channelone.tv1player.player;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import ru.welsavia.channelone.tv1player.util.Loggi;

public abstract class BaseFragment extends Fragment {

    private final static String TAG = "BASE_FRAGMENT";

    /**
     * This method safely shows the passed dialog, only while the fragment is resumed.
     *
     * @param dialogFragment {@code DialogFragment} The DialogFragment to show.
     * @param tag            {@code String} A special unique label for the DialogFragment,
     *                       to restore it in the future in some cases.
     */
    protected void showDialogSafely(final DialogFragment dialogFragment, final String tag) {
        // Showing a dialog while not resumed could fail after state is saved, so the call is
        // skipped instead.
        if (isResumed()) {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                dialogFragment.show(fragmentManager, tag);
            }
        }
    }

    /**
     * This method dismiss the {@code DialogFragment} with the passed {@code tag}, if it shows.
     *
     * @param tag {@code String} A special unique label for the DialogFragment.
     */
    protected void dismissDialogIfExist(final String tag) {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            // A fragment with this tag that is not a DialogFragment is left alone.
            if (fragment instanceof DialogFragment) {
                ((DialogFragment) fragment).dismiss();
            }
        } else {
            Loggi.w(TAG, "Fragment manager is null. Do nothing.");
        }
    }
}
