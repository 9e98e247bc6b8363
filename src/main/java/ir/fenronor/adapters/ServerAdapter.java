/*
 * Shows the server entries of a DetailsActivity in one of three modes picked by type: "tv"
 * highlights the first server and hands its stream to the activity's player, "server" marks rows
 * watched from the Hawk "movie_watch" list and records a row as watched five minutes after it is
 * clicked, and "download" turns a click into a download dialog. The context is cast to
 * DetailsActivity, so the adapter only works inside that activity. viewHolderArray[0] remembers
 * the last clicked server row so the next click can grey it and cancel its timer through
 * chanColor.
 */
package ir.fenronor.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.orhanobut.hawk.Hawk;

import ir.fenronor.DetailsActivity;
import ir.fenronor.R;
import ir.fenronor.database.continueWatching.ContinueWatchingDatabase;
import ir.fenronor.database.downlaod.DownloadViewModel;
import ir.fenronor.models.CommonModels;
import ir.fenronor.utils.MyAppClass;
import ir.fenronor.utils.ToastMsg;

import java.util.ArrayList;
import java.util.List;

public class ServerAdapter extends RecyclerView.Adapter<ServerAdapter.OriginalViewHolder> {
    private OnItemClickListener mOnItemClickListener;
    private List<CommonModels> items = new ArrayList<>();
    /**
     * One-element holder for the last clicked row in "server" mode; it is null until the first
     * click, which chanColor tolerates.
     */
    final ServerAdapter.OriginalViewHolder[] viewHolderArray = {null};
    /**
     * Holder last bound at position 0 in "tv" mode; once set it stops the player from being
     * initialised again.
     */
    private ServerAdapter.OriginalViewHolder viewHolder;
    Boolean exist;
    /**
     * Only filled inside a timer's onFinish, from a fresh Hawk read.
     */
    List<String> episodes_watched = new ArrayList<>();
    /**
     * Written to Hawk as the first "movie_watch" list, holding a "0" entry, when that key reads
     * back null.
     */
    List<String> watched_seed = new ArrayList<>();
    private Context ctx;
    private String type;
    DetailsActivity activity;
    private DownloadViewModel viewModel;
    ContinueWatchingDatabase db;

    public ServerAdapter(Context context, List<CommonModels> items, String type) {
        this.items = items;
        this.ctx = context;
        this.type = type;
    }

    public void setOnItemClickListener(final ServerAdapter.OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    @Override
    public ServerAdapter.OriginalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Throws ClassCastException for any context other than DetailsActivity; the cast result is
        // kept for the timer and download code.
        activity = ((DetailsActivity) ctx);

        View view;
        // Only "download" uses card_server_down; "tv" and "server" share card_server_two.
        if (type.equals("download")) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_server_down, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_server_two, parent, false);
        }
        return new ServerAdapter.OriginalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ServerAdapter.OriginalViewHolder holder, final int position) {
        CommonModels obj = items.get(position);
        holder.name.setText(obj.getTitle());

        // For "tv", the first server is highlighted whenever it binds, and loaded into the player
        // only the first time, so scrolling back to it does not restart playback. Other rows of
        // a recycled holder lose the highlight.
        if (position == 0) {
            if (type.equals("tv")) {
                holder.name.setTextColor(ctx.getResources().getColor(R.color.colorPrimary));
                if (viewHolder == null) {
                    ((DetailsActivity) ctx).initMoviePlayer(obj.getStremURL(), obj.getServerType(), ctx, obj.getId());
                    ((DetailsActivity) ctx).initServerTypeForTv(obj.getServerType());

                    // getFirstUrl receives the first server's stream URL only on that first
                    // initialisation.
                    if(mOnItemClickListener != null) mOnItemClickListener.getFirstUrl(obj.getStremURL());
                }
                viewHolder = holder;


            }

        } else if (type.equals("tv")) {
            holder.name.setTextColor(ctx.getResources().getColor(R.color.grey_60));
        }


        if (type.equals("server")) {
            List<String> episodes_watched;
            // Read on every bind, so ids written by an earlier timer show the seen icon the next
            // time the row binds.
            episodes_watched = Hawk.get("movie_watch");
            exist = false;

            if (episodes_watched != null) {
                for (int i = 0; i < episodes_watched.size(); i++) {
                    // Ids are compared as strings against every entry; any match marks the row
                    // seen.
                    if (episodes_watched.get(i).equals(obj.getId())) {
                        exist = true;
                    }
                }
            } else {
                watched_seed.add("0");
                Hawk.put("movie_watch", watched_seed);
            }

            // exist is shared by every row, so the click reads this row's own copy.
            final boolean seenAtBind = exist;
            if (exist) {
                holder.seen.setVisibility(View.VISIBLE);
            } else {
                holder.seen.setVisibility(View.GONE);
            }


            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A description of exactly "2" hands the stream URL to whichever app handles
                    // ACTION_VIEW and skips the listener, the highlight reset and the watch timer
                    // entirely.
                    if (obj.getdescription().equals("2")) {
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(obj.getStremURL()));
                        ctx.startActivity(myIntent);
                    } else {

                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(v, items.get(position), position, holder);
                            // Only "embed" servers keep the description layout visible.
                            if (!obj.getServerType().equals("embed")) {
                                mOnItemClickListener.hideDescriptionLayout();
                            }

                            // The previous row is greyed and its timer cancelled before this
                            // holder replaces it; clicking the same row again greys it too and
                            // then restarts its timer below.
                            chanColor(viewHolderArray[0], position);
                            viewHolderArray[0] = holder;
                            ((DetailsActivity) ctx).setepisode(obj.getTitle(), "");

                            if (type.equals("server")) {
                                // Rows already seen when bound start no timer, so their id is not
                                // appended from that bind.
                                if (!seenAtBind) {
                                    // Cancelling first keeps one timer per holder, so a repeat
                                    // click restarts the five minutes instead of running a second
                                    // countdown.
                                    if (holder.timer != null) {
                                        holder.timer.cancel();
                                    }

                                    // 300000 ms is five minutes; the one-second ticks do nothing
                                    // and only onFinish acts.
                                    holder.timer = new CountDownTimer(300000, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {

                                        }

                                        @Override
                                        public void onFinish() {
                                            // A server left before five minutes is not watched.
                                            if (activity.isDestroyed()) return;
                                            holder.seen.setVisibility(View.VISIBLE);

                                            // Re-reads the stored list rather than reusing one
                                            // from bind, so ids appended by other timers in the
                                            // meantime are kept when it is written back; the key
                                            // was seeded during bind if it was missing.
                                            ServerAdapter.this.episodes_watched = Hawk.get("movie_watch");

                                            ServerAdapter.this.episodes_watched.add(obj.getId());
                                            Hawk.put("movie_watch", ServerAdapter.this.episodes_watched);

                                        }
                                    }.start();

                                }
                            }
                        }

                    }

                }


            });
        } else if (type.equals("download")) {
            // A click is ignored while no listener is set; here the listener is only checked, not
            // called.
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null)


                        if (obj.getServerType().equals("embed")) {

                            // Embed servers get an error toast instead of a dialog.
                            new ToastMsg(MyAppClass.getContext()).toastIconError("این فایل قابل دانلود نیست.");
                        } else {
                            // The file name joins the show name and the server title with an
                            // underscore, e.g. "Show" and "720p" give "Show_720p".
                            activity.downloaddialog(obj.getTvName() + "_" + obj.getTitle(), obj.getStremURL());
                        }


                }
            });
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * onItemClick and hideDescriptionLayout are driven by "server" clicks, and getFirstUrl by the
     * first "tv" bind.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, CommonModels obj, int position, ServerAdapter.OriginalViewHolder holder);

        void hideDescriptionLayout();

        void getFirstUrl( String url);
    }

    public class OriginalViewHolder extends RecyclerView.ViewHolder {

        public TextView name;
        public CardView cardView;
        /**
         * Pending five-minute watch timer for this row, replaced on each qualifying click and
         * cancelled by chanColor.
         */
        CountDownTimer timer;
        public ImageView seen;


        public OriginalViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.name);
            cardView = v.findViewById(R.id.card_view_home);
            seen = v.findViewById(R.id.seen);


        }
    }
    /**
     * Resets a previously clicked row to grey and stops its watch timer; a null holder, as before
     * any click, is ignored.
     */
    public void chanColor(OriginalViewHolder holder, int pos) {
        if (holder != null) {
            holder.name.setTextColor(ctx.getResources().getColor(R.color.grey_60));
            if (holder.timer != null) {
                holder.timer.cancel();
            }

        }
    }
}
