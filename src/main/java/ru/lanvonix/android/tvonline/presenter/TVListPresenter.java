/*
 * Connects a channel list view to the repository. The constructor requests all channels and passes
 * the presenter itself as the receiver. The callback methods then forward the list, item opens and
 * errors to the view. The list arrives wrapped in an adapter that also holds the presenter.
 */
package ru.lanvonix.android.tvonline.presenter;

import java.util.List;

import ru.lanvonix.android.tvonline.TVRepository;
import ru.lanvonix.android.tvonline.adapter.TVAdapter;
import ru.lanvonix.android.tvonline.interfaces.ITVListView;
import ru.lanvonix.android.tvonline.interfaces.PresenterInterface;
import ru.lanvonix.android.tvonline.models.TVModel;

public class TVListPresenter implements PresenterInterface {
    private ITVListView view;
    private TVRepository repository;

    public TVListPresenter(ITVListView view, TVRepository repository) {
        this.view = view;
        this.repository = repository;
        // The fields are assigned first so that a callback that arrives during this call already
        // finds the view set.
        repository.getAllTVChannels(this);
    }


    @Override
    public void setListTV(List<TVModel> listTV) {
        TVAdapter adapter = new TVAdapter(listTV, this);
        view.setAdapter(adapter);
    }

    @Override
    public void openTV(String tvTitle, String tvStream, boolean isVetrina) {
        view.clickItemAdapter(tvTitle, tvStream, isVetrina);
    }

    @Override
    public void error() {
        view.error();
    }
}
