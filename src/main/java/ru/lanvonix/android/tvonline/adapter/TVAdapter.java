/*
 * Shows channels as cards, each with a name and an icon loaded by Glide. A tap on a card passes
 * that channel's name, stream and flag to the presenter. The list is kept by reference and each
 * position is read from it at bind time. The context is taken from the parent in
 * onCreateViewHolder and used later by bind.
 */
package ru.lanvonix.android.tvonline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import ru.lanvonix.android.tvonline.R;
import ru.lanvonix.android.tvonline.interfaces.PresenterInterface;
import ru.lanvonix.android.tvonline.models.TVModel;

public class TVAdapter extends RecyclerView.Adapter<TVAdapter.TVViewHolder> {

    private List<TVModel> adapterList;
    /**
     * Set on every onCreateViewHolder; RecyclerView creates a holder before it binds one, so bind
     * always has a value here.
     */
    private Context context;
    private PresenterInterface presenterInterface;

    public TVAdapter(List<TVModel> listTV, PresenterInterface presenterInterface){
        this.adapterList = listTV;
        this.presenterInterface = presenterInterface;
    }

    @NonNull
    @Override
    public TVViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tv, parent, false);
        return new TVViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull TVViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    private TVModel getItem(int position) {
        return adapterList.get(position);
    }


    @Override
    public int getItemCount() {
        // Read on each call, so the count follows the list's current size.
        return adapterList.size();
    }


    /**
     * Non-static, so bind can reach the adapter's context and presenter.
     */
    public class TVViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle;
        private CardView tvCard;
        private ImageView tvPreview;

        public TVViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.title_tv);
            tvCard = itemView.findViewById(R.id.tv_card);
            tvPreview = itemView.findViewById(R.id.preview_tv);
        }

        private void bind(final TVModel item ){
            tvTitle.setText(item.getName());
            // The holder's ImageView is reused across rows, so each bind starts a new load into it
            // for the current item.
            Glide.with(context)
                    .load(item.getIcon())
                    .into(tvPreview);
            tvCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The presenter decides how a channel opens, based on its name, stream and
                    // valvoro flag.
                    presenterInterface.openTV(item.getName(), item.getStream(), item.isVetrina());
                }
            });
        }
    }

}
