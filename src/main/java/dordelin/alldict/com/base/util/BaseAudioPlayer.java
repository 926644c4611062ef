/*
 * Plays words one after another through a single MediaPlayer and leaves it to subclasses what
 * happens when the queue runs out. playWord takes cached audio from AudioStore, or fetches it with
 * TtsPlayer.fetchAudio on a background thread, saves it and plays it; with no audio it posts a
 * no-connection toast to the main thread. When a clip ends, onCompletion plays and removes the
 * next queued word, or calls onQueueEmpty when looping is set and onPlaybackFinished otherwise.
 */
package dordelin.alldict.com.base.util;

import dordelin.alldict.arhi.R;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import app.database.AudioStore;
import app.model.Word;
import app.model.WordEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

public abstract class BaseAudioPlayer implements MediaPlayer.OnCompletionListener {
    private MediaPlayer player;
    /**
     * Words waiting to play; enqueue adds to the end and onCompletion takes from the front.
     */
    private ArrayList<Word> queue;
    private boolean looping;
    private Context context;

    protected BaseAudioPlayer(Context context, boolean loop) {
        this.context = context;
        queue = new ArrayList<Word>();
        looping = loop;
    }

    public void enqueue(Word word) {
        queue.add(word);
    }

    /**
     * Synchronized together with playAudio, which can run on the fetch thread, so the two never
     * touch player at the same time.
     */
    public synchronized void stopPlayer() {
        if (player != null) {
            if(player.isPlaying())
                player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (queue.size() > 0) {
            // Plays the head of the queue and then drops it, so each queued word plays once, in
            // order.
            playWord(queue.get(0));
            queue.remove(0);
        } else if (looping) {
            onQueueEmpty();
        } else
            onPlaybackFinished();

    }

    public void clearQueue() {
        queue.clear();
    }

    public abstract void onQueueEmpty();

    public abstract void onPlaybackFinished();

    public void playWord(final Word word) {
        try {
            // Stops whatever is playing now, so a new word cuts off the old one.
            stopPlayer();
            WordEntry entry = AudioStore.getInstance(context).loadAudio(word.toWordEntry());
            if (entry != null && entry.getAudio() != null) {
                playAudio(entry);
            } else {
                // The fetch is a network call, so it runs on its own thread, and the failure toast
                // must then be posted back to the main looper.
                new Thread() {
                    public void run() {
                        final WordEntry entry = word.toWordEntry();
                        byte[] bytes = TtsPlayer.fetchAudio(entry.getName(), entry.getLanguage());
                        if (bytes != null) {
                            entry.setAudio(bytes);
                            AudioStore.getInstance(context).saveAudio(entry);
                            playAudio(entry);
                        } else {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    AppHelper.getInstance(context).showToast(context.getString(R.string.no_internet_connection));
                                }
                            });
                        }

                    }
                }.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void playAudio(WordEntry entry) {
        if (entry != null) {
            try {
                // The player is fed from a file descriptor, so the bytes are first written to a
                // temp file in the cache directory.
                File tempFile = File.createTempFile("tts_audio", "mp3", context.getCacheDir());
                tempFile.deleteOnExit();
                FileOutputStream fos = new FileOutputStream(tempFile);
                fos.write(entry.getAudio());
                fos.close();
                // Stopped only after the file is written, so the old clip keeps playing until the
                // new one is ready.
                stopPlayer();
                player = new MediaPlayer();
                player.setOnCompletionListener(this);
                FileInputStream fis = new FileInputStream(tempFile);
                player.setDataSource(fis.getFD());
                // The player keeps its own descriptor, so the stream can be closed.
                fis.close();
                // prepare blocks until the clip is ready, so start can follow directly.
                player.prepare();
                player.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AppHelper.getInstance(context).showToast(context.getString(R.string.no_internet_connection));
        }
    }
}
