/*
 * Keeps one Room database, continue_watching.db, for the whole process, holding the
 * continue_watching table and handing out its DAO.
 */
package database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@Database(entities = {ContinueWatchingModel.class}, version = 1, exportSchema = false)
public abstract class ContinueWatchingDatabase extends RoomDatabase {

    private static ContinueWatchingDatabase instance;

    public abstract ContinueWatchingDao continueWatchingDao();

    // Synchronized, so two first callers on different threads cannot each build their own
    // database.
    public static synchronized ContinueWatchingDatabase getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), ContinueWatchingDatabase.class,
                    "continue_watching.db").build();
        }
        return instance;
    }
}
