/*
 * Shows the channel list in a two-column grid and acts as the view for TVListPresenter. The
 * presenter is created once the view exists, gets this fragment as its view and a new
 * TVRepository, and calls back through the ITVListView methods. A channel tap opens one of two
 * activities, with the title and stream as extras. Load failures show a short toast, and back
 * closes the host activity.
 */
package ru.lanvonix.android.tvonline.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ru.lanvonix.android.tvonline.R;
import ru.lanvonix.android.tvonline.TVRepository;
import ru.lanvonix.android.tvonline.activities.TVActivity;
import ru.lanvonix.android.tvonline.activities.ValvoroActivity;
import ru.lanvonix.android.tvonline.adapter.TVAdapter;
import ru.lanvonix.android.tvonline.interfaces.ITVListView;
import ru.lanvonix.android.tvonline.interfaces.OnBackPressedListener;
import ru.lanvonix.android.tvonline.presenter.TVListPresenter;

public class ListITVFragmentView extends Fragment implements OnBackPressedListener, ITVListView {

    private RecyclerView listTV;

    private TVListPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_tv, container, false);


        listTV = view.findViewById(R.id.listTV);
        // Two channel cards per row.
        listTV.setLayoutManager(new GridLayoutManager(getActivity(), 2));


        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);



        // Created after onCreateView, so listTV is already set when the presenter calls
        // setAdapter.
        presenter = new TVListPresenter(this, new TVRepository());
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onBackPressed() {
        // Closes the whole host activity rather than stepping back within it.
        getActivity().finish();
    }


    @Override
    public void setAdapter(TVAdapter adapter) {
        listTV.setAdapter(adapter);
    }

    @Override
    public void clickItemAdapter(String title, String stream, boolean isVetrina) {

        Intent intent;
        // A true flag opens ValvoroActivity and false opens TVActivity; both get the same two
        // extras.
        if (isVetrina){
            intent = new Intent(getActivity(), ValvoroActivity.class);

        }else {
            intent = new Intent(getActivity(), TVActivity.class);
        }
        intent.putExtra("title", title);
        intent.putExtra("stream", stream);

        getActivity().startActivity(intent);

    }


    @Override
    public void error() {
        Toast.makeText(getActivity(),"Не удалось получить список каналов", Toast.LENGTH_SHORT ).show();
    }
}
