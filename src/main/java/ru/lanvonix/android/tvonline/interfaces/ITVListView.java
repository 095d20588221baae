/*
 * Screen contract driven by the list presenter: it receives the adapter, channel taps and load
 * failures.
 */
package ru.lanvonix.android.tvonline.interfaces;

import ru.lanvonix.android.tvonline.adapter.TVAdapter;

public interface ITVListView {

    void setAdapter(TVAdapter adapter);
    void clickItemAdapter(String tvTitle, String tvStream, boolean isVetrina);
    void error();
}
