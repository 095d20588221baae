/*
 * Callbacks into the presenter for the loaded list, a tapped channel and a load failure; TVAdapter
 * calls openTV.
 */
package ru.lanvonix.android.tvonline.interfaces;

import java.util.List;

import ru.lanvonix.android.tvonline.models.TVModel;

public interface PresenterInterface {
    void setListTV(List<TVModel> list);

    void openTV(String tvTitle, String tvStream, boolean isVetrina);

    void error();

}
