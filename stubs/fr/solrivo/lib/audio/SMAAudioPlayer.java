// Replacement for the maker's fr.solrivo.lib library, which can't be had: plays one prepared
// MediaPlayer and reports its position to the listener while playing.
package fr.solrivo.lib.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;

public class SMAAudioPlayer {

    protected static final int PROGRESS_DELAY_MILLI = 100;

    protected MediaPlayer mediaPlayer;
    protected SMAAudioPlayerListener listener;
    protected Handler handler;

    protected Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer.isPlaying()) {
                listener.onSongProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                handler.postDelayed(this, PROGRESS_DELAY_MILLI);
            }
        }
    };

    public SMAAudioPlayer(MediaPlayer mediaPlayer, Context context, SMAAudioPlayerListener listener) {
        this.mediaPlayer = mediaPlayer;
        this.listener = listener;
        handler = new Handler(context.getMainLooper());
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.removeCallbacks(progress);
                SMAAudioPlayer.this.listener.onSongFinish(mp.getDuration());
            }
        });
    }

    public void start() {
        mediaPlayer.start();
        handler.removeCallbacks(progress);
        handler.post(progress);
    }

    public void pause() {
        mediaPlayer.pause();
        handler.removeCallbacks(progress);
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public void seekTo(int milli) {
        mediaPlayer.seekTo(milli);
    }

    public int getMaxTimeMilli() {
        return mediaPlayer.getDuration();
    }

    public void release() {
        handler.removeCallbacks(progress);
        mediaPlayer.release();
    }
}
