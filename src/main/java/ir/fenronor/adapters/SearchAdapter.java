/*
 * Binds CommonModel items into card_home_view search cards, filling the title, the imdb text, the
 * release date and a Glide-loaded thumbnail, and toggling badges from string flags on each item.
 * Each bind also reads the "poster_watch" list from Hawk and shows the seen icon when the item's
 * video id is in it, seeding that key when it is missing. A tap on a card's lyt_parent passes the
 * item at the holder's current adapter position to the listener set through
 * setOnItemClickListener, and does nothing while no listener is set.
 */
package ir.fenronor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.orhanobut.hawk.Hawk;

import ir.fenronor.R;
import ir.fenronor.network.model.CommonModel;
import ir.fenronor.utils.MyAppClass;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {
    private OnItemClickListener onItemClickListener;
    List<CommonModel> commonModels;
    /**
     * Highest position setAnimation has animated so far; -1 means none, so position 0 is the first
     * to animate.
     */
    private int lastPosition = -1;
    Context context;
    /**
     * Shared by all rows and reset at the start of each bind; exist ends true when the item's id
     * matches any entry of the watch list.
     */
    Boolean completed, exist;
    private boolean on_attach = true;
    private int animation_type = 2;
    /**
     * Gains one "0" entry on every bind; it is written to Hawk as the initial "poster_watch" list
     * only when that key reads back null.
     */
    List<String> watched_seed = new ArrayList<>();


    public SearchAdapter(List<CommonModel> commonModels, Context context) {
        this.commonModels = commonModels;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.card_home_view, parent, false);


        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // A null entry is skipped, so its recycled holder keeps showing whatever it last bound.
        final CommonModel commonModel = commonModels.get(position);
        if (commonModel != null) {
            holder.name.setText(commonModel.getTitle());
            holder.qualityTv.setText(commonModel.getimdb().trim());
            holder.releaseDateTv.setText(commonModel.getRelease());
            // Loading through the application context ties the request to the app rather than to
            // an activity; the placeholder shows until the thumbnail arrives.
            Glide.with(MyAppClass.getContext()).load(commonModel.getThumbnailUrl())
                    .placeholder(R.drawable.poster_placeholder)
                    .into(holder.image);

            // Both labels get fixed texts on every bind; only their visibility changes below,
            // chosen by the series flag.
            holder.quality_tv4.setText("سریال");
            holder.quality_tv3.setText("سینمایی");

            // Flags are compared as strings: only the exact text "true" shows the is_persian
            // badge.
            if (commonModel.getisPersian().equals("true")) {
                holder.is_persian.setVisibility(View.VISIBLE);
            } else {

                holder.is_persian.setVisibility(View.GONE);
            }

            // Only a description of exactly "2" shows pay_text; null or any other value hides it,
            // so a recycled card never keeps the badge.
            if (commonModel.getDescription() != null) {
                if (commonModel.getDescription().equals("2")) {

                    holder.pay_text.setVisibility(View.VISIBLE);

                } else {
                    holder.pay_text.setVisibility(View.GONE);

                }
            } else {
                holder.pay_text.setVisibility(View.GONE);

            }

            // For a series ("1") the same thumbnail is also loaded into image2 and image3, and
            // both are shown with quality_tv4; any other value hides them and shows quality_tv3
            // instead.
            if (commonModel.getIsTvseries().equals("1")) {
                Glide.with(MyAppClass.getContext()).load(commonModel.getThumbnailUrl()).into(holder.image2);
                Glide.with(MyAppClass.getContext()).load(commonModel.getThumbnailUrl()).into(holder.image3);

                holder.quality_tv4.setVisibility(View.VISIBLE);
                holder.quality_tv3.setVisibility(View.GONE);

                holder.image2.setVisibility(View.VISIBLE);
                holder.image3.setVisibility(View.VISIBLE);


            } else {

                holder.image2.setVisibility(View.GONE);
                holder.image3.setVisibility(View.GONE);

                holder.quality_tv4.setVisibility(View.GONE);
                holder.quality_tv3.setVisibility(View.VISIBLE);


            }
            watched_seed.add("0");

            completed = false;
            exist = false;

            List<String> episodes_watched;

            // Read on each bind, so changes to the stored list show up the next time the card
            // binds.
            episodes_watched = Hawk.get("poster_watch");

            // completedic is hidden on every bind and nothing in this adapter shows it.
            holder.completedic.setVisibility(View.GONE);

            if (episodes_watched != null) {
                // Linear scan comparing the item's video id with each stored entry; a duplicate
                // entry only sets exist again.
                for (int i = 0; i < episodes_watched.size(); i++) {
                    if (episodes_watched.get(i).equals(commonModel.getVideosId())) {
                        exist = true;
                    }

                }

            } else {
                Hawk.put("poster_watch", watched_seed);

            }


            if (exist) {
                holder.seen.setVisibility(View.VISIBLE);
            } else {
                holder.seen.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public int getItemCount() {
        return commonModels.size();
    }

    public interface OnItemClickListener {
        void onItemClick(CommonModel movie);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull final RecyclerView recyclerView) {
        // Any scroll state change clears on_attach, and it stays false for the rest of this
        // adapter's life.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                on_attach = false;
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Animates a card with R.anim.scale only when its position is above lastPosition, so each
     * position animates once while scrolling down; e.g. after 0 to 5 have animated, rebinding 3
     * does nothing and binding 6 animates.
     */
    private void setAnimation(final View viewToAnimate, final int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.scale);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView image, image2, image3;

        public TextView quality_tv3, quality_tv4, pay_text, name, qualityTv, releaseDateTv;

        public RelativeLayout lyt_parent;
        public ImageView seen, completedic, is_persian;

        public ViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.image);
            image2 = v.findViewById(R.id.image2);
            image3 = v.findViewById(R.id.image3);

            quality_tv3 = v.findViewById(R.id.quality_tv3);
            quality_tv4 = v.findViewById(R.id.quality_tv4);
            pay_text = v.findViewById(R.id.pay_text);

            name = v.findViewById(R.id.name);
            seen = v.findViewById(R.id.seen);
            completedic = v.findViewById(R.id.completedic);

            // A TextView set to marquee only scrolls while selected, so selecting the name here
            // lets long titles scroll.
            name.setSelected(true);
            lyt_parent = v.findViewById(R.id.lyt_parent);


            qualityTv = v.findViewById(R.id.quality_tv);
            releaseDateTv = v.findViewById(R.id.release_date_tv);
            is_persian = v.findViewById(R.id.is_persian);

            lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // getAdapterPosition gives the row's index at tap time rather than the
                        // position it was bound at.
                        onItemClickListener.onItemClick(commonModels.get(getAdapterPosition()));
                    }
                }
            });
        }
    }


}
