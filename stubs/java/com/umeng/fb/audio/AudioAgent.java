// Stand-in for the Umeng feedback SDK, written for this project (no registry serves that SDK).
// Tiny MediaPlayer wrapper that plays a reply's cached audio file; one clip at a time.
package com.umeng.fb.audio;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.File;
import java.io.IOException;

public class AudioAgent {
    private static AudioAgent instance;

    private final Context context;
    private MediaPlayer player;

    private AudioAgent(Context context) {
        this.context = context;
    }

    public static synchronized AudioAgent getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new AudioAgent(app);
        }
        return instance;
    }

    public synchronized boolean getPlayStatus() {
        return player != null;
    }

    public synchronized void stopPlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /** Plays the cached audio of a reply; does nothing if there is no such file. */
    public synchronized void startPlay(String replyId) {
        stopPlayer();
        File file = new File(new File(context.getCacheDir(), "fb_audio"), String.valueOf(replyId));
        if (!file.isFile()) {
            return;
        }
        final MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(file.getAbsolutePath());
            mp.prepare();
        } catch (IOException e) {
            mp.release();
            return;
        }
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer done) {
                synchronized (AudioAgent.this) {
                    if (player == done) {
                        player = null;
                    }
                }
                done.release();
            }
        });
        player = mp;
        mp.start();
    }
}
