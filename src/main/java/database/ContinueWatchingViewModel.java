/*
 * Wraps the DAO for the UI: each call queues its write on a private background thread, so
 * main-thread callers never block on the database.
 */
package database;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Writes continue-watching entries off the main thread, one after another. */
public class ContinueWatchingViewModel extends AndroidViewModel {

    private final ContinueWatchingDao dao;
    /**
     * One thread runs the tasks in submission order, so an update queued after an insert sees the
     * inserted row.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public ContinueWatchingViewModel(@NonNull Application application) {
        super(application);
        dao = ContinueWatchingDatabase.getInstance(application).continueWatchingDao();
    }

    /** Stores the entry, replacing any entry of the same content id. */
    public void insert(ContinueWatchingModel model) {
        executor.execute(() -> dao.insert(model));
    }

    public void update(ContinueWatchingModel model) {
        executor.execute(() -> dao.update(model));
    }
}
