/*
 * Stand-in for the RTMP data source of ExoPlayer's RTMP extension, which no registry here serves;
 * only its Factory is called. The factory hands each load on to ExoPlayer's own HTTP data source;
 * with no RTMP support an rtmp:// stream fails to open and ends in the player screen's error path.
 */
package com.google.android.exoplayer2.ext.rtmp;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

public final class RtmpDataSource {

    public static final class Factory implements DataSource.Factory {

        @Override
        public DataSource createDataSource() {
            // ExoPlayer's own Factory returns an RtmpDataSource; this one never does.
            return new DefaultHttpDataSource.Factory().createDataSource();
        }
    }
}
