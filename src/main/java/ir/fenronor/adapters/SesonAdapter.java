/*
 * Lists a series' seasons as collapsible rows, each opening to a horizontal EpisodeAdapter list
 * that startlist builds when the row is expanded or bound as the first season. Expanding and
 * collapsing animate the episode container's height over 400 ms, and viewHolderArray[0] tracks the
 * one open row so chanview can collapse it when another opens, with closed recording a row the
 * user shut by hand. Seasons with more than number episodes also get a page row from
 * EpisodesDetails; picking a page calls back into EpisodePageItemClickListener, which swaps in
 * that slice of episodes. The context must implement
 * EpisodeAdapter.OnTVSeriesEpisodeItemClickListener, since every episode adapter is wired to it by
 * a cast.
 */
package ir.fenronor.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.fenronor.R;
import ir.fenronor.models.EpiModel;
import ir.fenronor.models.SesonModel;
import ir.fenronor.models.single_details.Genre;

import java.util.ArrayList;
import java.util.List;

public class SesonAdapter extends RecyclerView.Adapter<SesonAdapter.OriginalViewHolder> implements EpisodesDetails.EpisodePageItemClickListener {

    /**
     * Static, so every instance shares one season list and each new adapter replaces it for all of
     * them.
     */
    private static List<SesonModel> items;
    Context ctx;
    /**
     * Holds the currently open row; the first bind of position 0 fills it.
     */
    final SesonAdapter.OriginalViewHolder[] viewHolderArray = {null};
    /**
     * closed is the position of the row last collapsed with its own button, 100 meaning none;
     * number is the episode page size, so 50 episodes fit one page and 51 need two.
     */
    static int closed = 100, number = 50;
    /**
     * The expanded height in dp, starting at 155. Showing a paged season raises it to 278 to fit
     * the page row, and nothing lowers it again. A paged season itself always expands to 278.
     */
    float dip = 155;
    /**
     * Page entries for the paged season most recently expanded; each startlist on a paged season
     * clears and rebuilds it.
     */
    List<Genre> listRelated = new ArrayList<>();

    public SesonAdapter(Context context, List<SesonModel> items) {

        this.ctx = context;
        SesonAdapter.items = items;
    }

    @Override
    public OriginalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_seson, parent, false);

        return new OriginalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OriginalViewHolder holder, int position) {
        final SesonModel obj = items.get(position);
        holder.name.setText(obj.getName());

        // The expanded height in px. A season with more than number episodes needs the page row,
        // so it gets 278 dp even before startlist raises dip.
        int expandedHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, obj.getList().size() > number ? 278 : dip, ctx.getResources().getDisplayMetrics());
        // The first season binds expanded, at the expanded height that a recycled holder may have
        // lost to a collapse, and is recorded as the open row, so the first expand elsewhere
        // collapses it. Another row still open is collapsed first, so only one row stays open.
        if (position == 0) {

            holder.sesonepisodes.getLayoutParams().height = expandedHeight;
            holder.sesonepisodes.setVisibility(View.VISIBLE);
            holder.btnMore.setImageDrawable(ctx.getResources().getDrawable(R.drawable.minus_box_outline));
            startlist(holder, position);
            if (viewHolderArray[0] != holder) chanview(viewHolderArray[0], position);
            viewHolderArray[0] = holder;
        } else {
            holder.sesonepisodes.setVisibility(View.GONE);
            holder.btnMore.setImageDrawable(ctx.getResources().getDrawable(R.drawable.plus_box_outline));
        }
        // The target height is taken when the row binds. A later change of dip only affects rows
        // bound afterwards.
        ValueAnimator va = ValueAnimator.ofInt(0, expandedHeight);

        // The row header and the plus/minus icon toggle the row with matching logic; they differ
        // only in when the icon is swapped.
        holder.more.setOnClickListener(view -> {
            if (holder.sesonepisodes.getVisibility() == View.VISIBLE) {

                // Recording the position lets chanview leave this row alone if it is reopened
                // next, e.g. collapse row 2, then reopen it: chanview gets pos 2, finds closed ==
                // 2 and skips the collapse.
                closed = position;
                holder.btnMore.setImageDrawable(ctx.getResources().getDrawable(R.drawable.plus_box_outline));

                // The shrink starts from the laid-out height, and GONE is set only at the end so
                // the animation stays visible.
                ValueAnimator valueAnimator = ValueAnimator.ofInt(holder.sesonepisodes.getMeasuredHeight(), 0);
                valueAnimator.setDuration(400);
                valueAnimator.addUpdateListener(animation -> {
                    holder.sesonepisodes.getLayoutParams().height = (int) animation.getAnimatedValue();
                    holder.sesonepisodes.requestLayout();
                });
                valueAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        holder.sesonepisodes.setVisibility(View.GONE);
                    }
                });
                valueAnimator.start();
            } else {
                holder.btnMore.setImageDrawable(ctx.getResources().getDrawable(R.drawable.minus_box_outline));

                // va runs from 0 to the height taken at bind, and the container is made visible
                // right after start so it grows from nothing.
                va.setDuration(400);
                va.addUpdateListener(animation -> {
                    holder.sesonepisodes.getLayoutParams().height = (int) animation.getAnimatedValue();
                    holder.sesonepisodes.requestLayout();
                });

                va.start();
                holder.sesonepisodes.setVisibility(View.VISIBLE);
                // The previously open row is collapsed before this holder takes its place, so only
                // one row stays expanded.
                chanview(viewHolderArray[0], position);
                viewHolderArray[0] = holder;


                // The episode list is rebuilt on every expand, so a paged season always reopens on
                // its first page.
                startlist(holder, position);

            }
        });


        holder.btnMore.setOnClickListener(view -> {
            if (holder.sesonepisodes.getVisibility() == View.VISIBLE) {

                closed = position;

                holder.btnMore.setImageDrawable(ctx.getResources().getDrawable(R.drawable.plus_box_outline));

                ValueAnimator valueAnimator = ValueAnimator.ofInt(holder.sesonepisodes.getMeasuredHeight(), 0);
                valueAnimator.setDuration(400);
                valueAnimator.addUpdateListener(animation -> {
                    holder.sesonepisodes.getLayoutParams().height = (int) animation.getAnimatedValue();
                    holder.sesonepisodes.requestLayout();
                });
                valueAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        holder.sesonepisodes.setVisibility(View.GONE);
                    }
                });
                valueAnimator.start();
            } else {

                va.setDuration(400);
                va.addUpdateListener(animation -> {
                    holder.sesonepisodes.getLayoutParams().height = (int) animation.getAnimatedValue();
                    holder.sesonepisodes.requestLayout();
                });

                va.start();
                holder.sesonepisodes.setVisibility(View.VISIBLE);
                holder.btnMore.setImageDrawable(ctx.getResources().getDrawable(R.drawable.minus_box_outline));
                startlist(holder, position);

                chanview(viewHolderArray[0], position);
                viewHolderArray[0] = holder;
            }
        });
    }

    /**
     * Fills the row's episode list from the season at position and marks that season with
     * setloaded(1). A paged season also shows recyclerViewpages with one entry per page and starts
     * on the first number episodes; a smaller season gets its whole list directly. Either way the
     * episode adapter reports clicks to the context.
     */
    public void startlist(OriginalViewHolder holder, int position) {
        SesonModel season = items.get(position);
        EpisodeAdapter adapter;

        // Strictly greater: exactly 50 episodes stay on one unpaged list.
        if (items.get(position).getList().size() > number) {

            dip = 278;
            holder.recyclerViewpages.setVisibility(View.VISIBLE);

            listRelated.clear();
            // The page count rounds up: 120 episodes give 120 / 50 = 2.4, so 3 pages with ids "0",
            // "1" and "2".
            items.get(position).setpages((int) Math.ceil((double) items.get(position).getList().size() / number));
            Genre obj;
            for (int page = 0; page < items.get(position).getpages(); page++) {
                obj = new Genre();
                obj.setGenreId(String.valueOf(page));
                obj.setName("");
                obj.setUrl("");
                listRelated.add(obj);
            }

            // The page adapter gets this holder and the season position so a page click can
            // rebuild this row's list.
            final EpisodesDetails episodesDetails = new EpisodesDetails(listRelated, holder, position);

            holder.recyclerViewpages.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false));
            holder.recyclerViewpages.setAdapter(episodesDetails);
            episodesDetails.setListener(this);
            holder.recyclerViewpages.setItemViewCacheSize(25);


            List<EpiModel> list = new ArrayList<>();

            // This branch only runs when the season has more than number episodes, so indexes 0 to
            // 49 all exist.
            for (int y = 0; y < number; y++) list.add(items.get(position).getList().get(y));

            adapter = new EpisodeAdapter(ctx, list);
            holder.recyclerView.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false));
            holder.recyclerView.setAdapter(adapter);
            holder.recyclerView.setItemViewCacheSize(50);

            adapter.setOnEmbedItemClickListener(((EpisodeAdapter.OnTVSeriesEpisodeItemClickListener) ctx));

        } else {
            adapter = new EpisodeAdapter(ctx, season.getList());
            holder.recyclerView.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false));
            holder.recyclerView.setAdapter(adapter);
            holder.recyclerView.setItemViewCacheSize(50);

            adapter.setOnEmbedItemClickListener(((EpisodeAdapter.OnTVSeriesEpisodeItemClickListener) ctx));

        }
        items.get(position).setloaded(1);
    }

    /**
     * Swaps one page of season pos into the holder's episode list, where position is the page
     * index. The slice starts at number * position and stops at the season's end or one page
     * later, whichever comes first: with 120 episodes, page 2 starts at 100 and 150 exceeds 120,
     * so episodes 100 to 119 are shown, while page 1 shows 50 to 99.
     */
    @Override
    public void EpisodePageItemClickListener(int position, OriginalViewHolder holder, int pos) {
        EpisodeAdapter adapter;

        int start = number * position;
        List<EpiModel> list = new ArrayList<>();

        if ((number + start) > items.get(pos).getList().size()) {
            for (int y = start; y < items.get(pos).getList().size(); y++) {
                list.add(items.get(pos).getList().get(y));

            }
        } else {
            for (int y = start; y < (number + start); y++) {
                list.add(items.get(pos).getList().get(y));
            }
        }

        // A new adapter replaces the old one instead of updating it, and it is wired to the
        // context again for episode clicks.
        adapter = new EpisodeAdapter(ctx, list);
        holder.recyclerView.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false));
        holder.recyclerView.setAdapter(adapter);
        adapter.setOnEmbedItemClickListener(((EpisodeAdapter.OnTVSeriesEpisodeItemClickListener) ctx));


    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Collapses an open row with the same 400 ms shrink as a manual collapse and resets closed to
     * 100. Nothing happens for a null holder, or when closed equals pos, meaning the row just
     * collapsed by hand is the one being reopened.
     */
    private void chanview(final SesonAdapter.OriginalViewHolder holder, int pos) {
        if (holder != null) {
            if (closed != pos) {
                holder.btnMore.setImageDrawable(ctx.getResources().getDrawable(R.drawable.plus_box_outline));

                ValueAnimator valueAnimator = ValueAnimator.ofInt(holder.sesonepisodes.getMeasuredHeight(), 0);
                valueAnimator.setDuration(400);
                valueAnimator.addUpdateListener(animation -> {
                    holder.sesonepisodes.getLayoutParams().height = (int) animation.getAnimatedValue();
                    holder.sesonepisodes.requestLayout();
                });
                valueAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        holder.sesonepisodes.setVisibility(View.GONE);
                    }
                });
                valueAnimator.start();
                // Resetting closed means the hand-collapse skip applies to one reopen only.
                closed = 100;
            }
        }
    }

    /**
     * Static nested class, so a holder carries no reference to the adapter that created it.
     */
    public static class OriginalViewHolder extends RecyclerView.ViewHolder {

        public TextView name;
        RecyclerView recyclerView, recyclerViewpages;
        ImageView btnMore, download_all;
        LinearLayout more;
        RelativeLayout backgenre, sesonepisodes;

        public OriginalViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.tv_name);
            recyclerView = v.findViewById(R.id.recyclerView);
            btnMore = v.findViewById(R.id.btn_more);
            more = v.findViewById(R.id.more);
            download_all = v.findViewById(R.id.download_all);
            backgenre = v.findViewById(R.id.backgenre);
            recyclerViewpages = v.findViewById(R.id.recyclerViewpages);
            // sesonepisodes is the container whose height the expand and collapse animations
            // drive.
            sesonepisodes = v.findViewById(R.id.sesonepisodes);
        }
    }

}
