/*
 * Stand-in for the RTMP data source factory of ExoPlayer's RTMP extension, which no registry here
 * serves. It hands each load on to ExoPlayer's own HTTP data source; with no RTMP support an
 * rtmp:// stream fails to open and ends in the player screen's error path.
 */
package n2;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

public final class b_2 implements DataSource.Factory {

    @Override
    public DataSource createDataSource() {
        return new DefaultHttpDataSource.Factory().createDataSource();
    }
}
