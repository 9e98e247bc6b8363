/*
 * Room access to the continue_watching rows: insert overwrites any row with the same contentId,
 * and update rewrites the matching row.
 */
package database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Update;

@Dao
public interface ContinueWatchingDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(ContinueWatchingModel model);

    @Update
    void update(ContinueWatchingModel model);
}
