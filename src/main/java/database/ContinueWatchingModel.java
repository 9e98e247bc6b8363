/*
 * One row of continue_watching: what to reopen (stream, category, server) and how far it got,
 * keyed by contentId so each content has at most one row.
 */
package database;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A continue-watching entry, one per content id. */
@Entity(tableName = "continue_watching")
public class ContinueWatchingModel {

    /**
     * As the primary key, it makes insert with REPLACE overwrite an entry rather than add a second
     * one.
     */
    @PrimaryKey
    @NonNull
    public final String contentId;
    public final String title;
    public final String imageUrl;
    public final float progress;
    public final long position;
    public final String streamUrl;
    public final String categoryType;
    public final String serverType;

    /**
     * The fields are final, so Room builds rows through this constructor by matching parameter
     * names to columns.
     */
    public ContinueWatchingModel(@NonNull String contentId, String title, String imageUrl, float progress,
                                 long position, String streamUrl, String categoryType, String serverType) {
        this.contentId = contentId;
        this.title = title;
        this.imageUrl = imageUrl;
        this.progress = progress;
        this.position = position;
        this.streamUrl = streamUrl;
        this.categoryType = categoryType;
        this.serverType = serverType;
    }
}
