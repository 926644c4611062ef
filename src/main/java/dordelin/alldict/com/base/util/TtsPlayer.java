/*
 * Fetches spoken audio for a word over HTTP, caches it in AudioStore and plays it through one
 * shared MediaPlayer. A lazily created singleton holds the player, a queue of entries, and the
 * button and progress bar from the last indicator call. playWord and playWithIndicator stop
 * current playback and use cached audio when it is present; otherwise they fetch on a background
 * thread, save and play, and report failure with a toast on the UI thread. Each clip is written to
 * a temp file and played at the speed from AppSettings where the platform allows; when it ends,
 * the next queued entry plays.
 */
package dordelin.alldict.com.base.util;

import dordelin.alldict.arhi.R;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import app.database.AudioStore;
import app.model.WordEntry;

public class TtsPlayer implements MediaPlayer.OnCompletionListener {
    private MediaPlayer player;
    private static TtsPlayer instance;
    /**
     * Replaced on each getInstance call; the fetch paths cast it to Activity to reach the UI
     * thread, so callers that play audio that is not cached must pass an Activity.
     */
    private Context context;
    private ArrayList<WordEntry> queue;
    /**
     * Button and progress bar of the most recent playWithIndicator fetch, kept so a later call can
     * restore them and the fetch thread can reset them.
     */
    private ImageButton button;
    private ProgressBar progressBar;

    private TtsPlayer(Context context) {
        AudioManager audioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
        // ADJUST_SAME with FLAG_SHOW_UI brings up the volume panel for the music stream without
        // changing its level.
        if(audioManager != null)
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
        this.context = context;
        queue = new ArrayList<>();
    }

    /**
     * Releases the player and drops any pending entries; when there is no player, the queue is
     * left as it is.
     */
    public synchronized void stopPlayback() {
        if (player != null) {
            if(player.isPlaying())
                player.stop();
            player.release();
            player = null;
            clearQueue();
        }
    }

    // Base64 encoded request URL format
    private static byte[] getEncodedUrlFormat() {
        // Both fetch paths decode these bytes with Base64Util and use the result as a
        // String.format pattern, with the URL-encoded text and the language code as arguments.
        return "aHR0cHM6Ly90cmFuc2xhdGUuZ29vZ2xlLmNvbS90cmFuc2xhdGVfdHRzP3E9JXMmdGw9JXMmdG90YWw9MSZpZHg9MCZ0ZXh0bGVuPTEzJnRrPTI4MzgwMCZjbGllbnQ9dHctb2I=".getBytes();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.i("ForegroundService", "onCompletion size" + queue.size());
        // Plays the head of the queue and then removes it; with an empty queue playback simply
        // ends, with no callback.
        if (queue.size() > 0) {
            playEntry(queue.get(0));
            queue.remove(0);
        }
    }

    /**
     * Can run on the caller's thread or on a fetch thread; being synchronized, it cannot overlap
     * with stopPlayback, playBytes or another playEntry.
     */
    private synchronized void playEntry(final WordEntry entry) {
        if (entry != null) {
            try {
                // The player reads from a file descriptor, so the bytes go to a temp file in the
                // cache directory, marked for deletion on exit.
                File tempFile = File.createTempFile("tts_audio", "mp3", context.getCacheDir());
                tempFile.deleteOnExit();
                FileOutputStream fos = new FileOutputStream(tempFile);
                fos.write(entry.getAudio());
                fos.close();
                // A player that finished or still runs is released, so only one plays at a time.
                if (player != null) player.release();
                player = new MediaPlayer();

                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // PlaybackParams exists only from API 23, so older devices play at normal
                        // speed.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            PlaybackParams params = new PlaybackParams();
                            params.setSpeed(AppSettings.getInstance(context).getPlaySpeed());
                            mp.setPlaybackParams(params);
                        }
                    }
                });

                player.setOnCompletionListener(this);
                FileInputStream fis = new FileInputStream(tempFile);
                player.setDataSource(fis.getFD());
                // The player keeps its own descriptor, so the stream can be closed.
                fis.close();
                // prepare blocks until the clip is ready, and start then begins playback at once.
                player.prepare();
                player.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AppHelper.getInstance(context).showToast(context.getString(R.string.no_internet_connection));
        }
    }

    public synchronized boolean isPlaying() {
        // Synchronized so the player is not read while another thread swaps or releases it; with
        // no player the answer is false.
        return player != null && player.isPlaying();
    }

    public static TtsPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new TtsPlayer(context);
        } else {
            // Later calls keep the same player and queue but swap the context used for files,
            // toasts and settings.
            instance.context = context;
        }
        return instance;
    }

    /**
     * Queued entries must already hold audio, since onCompletion hands them straight to playEntry.
     */
    public void enqueue(WordEntry entry) {
        queue.add(entry);
    }

    private static byte[] fetchAudioHttpClient(String text, String languageCode) {
        try {

            // Runs only when the OkHttp request throws; a status other than 200, or any exception,
            // gives null.
            String query = String.format(Base64Util.decodeBase64(getEncodedUrlFormat()), URLEncoder.encode(text, "utf-8"), languageCode);
            HttpClient client = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(query);
            // Sends the same fixed browser User-Agent header as fetchAudio.
            httpGet.setHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.3; WOW64; Trident/7.0; rv:11.0) like Gecko");
            HttpResponse response = client.execute(httpGet);
            if (response.getStatusLine().getStatusCode() == 200) {
                return EntityUtils.toByteArray(response.getEntity());
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void clearQueue() {
        queue.clear();
    }

    /**
     * Plays raw bytes directly without touching AudioStore; null bytes show the no-connection
     * toast instead.
     */
    public synchronized void playBytes(byte[] bytes) {
        if (bytes != null) {
            try {
                File tempFile = File.createTempFile("tts_audio", "mp3", context.getCacheDir());
                tempFile.deleteOnExit();
                FileOutputStream fos = new FileOutputStream(tempFile);
                fos.write(bytes);
                fos.close();
                // Any previous player is released so only the new clip plays; the queue is kept.
                if (player != null) player.release();
                player = new MediaPlayer();

                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            PlaybackParams params = new PlaybackParams();
                            params.setSpeed(AppSettings.getInstance(context).getPlaySpeed());
                            mp.setPlaybackParams(params);
                        }
                    }
                });

                player.setOnCompletionListener(this);
                FileInputStream fis = new FileInputStream(tempFile);
                player.setDataSource(fis.getFD());
                // The player keeps its own descriptor, so the stream can be closed.
                fis.close();
                player.prepare();
                player.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AppHelper.getInstance(context).showToast(context.getString(R.string.no_internet_connection));
        }
    }

    /**
     * While a fetch runs, the button is hidden and the progress bar shown; both are restored when
     * the fetch ends, whether or not audio arrived.
     */
    public void playWithIndicator(final WordEntry entry, final ImageButton button, final ProgressBar progressBar) {
        try {
            stopPlayback();
            WordEntry audioEntry = AudioStore.getInstance(context).loadAudio(entry);
            if (audioEntry != null && audioEntry.getAudio() != null) {
                playEntry(audioEntry);
            } else {
                button.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // If an earlier fetch's pair still shows its progress bar, it is restored here,
                // because the fetch thread resets only the pair stored last.
                if (this.button != null && this.button != button) {
                    this.button.setVisibility(View.VISIBLE);
                    this.progressBar.setVisibility(View.GONE);
                }
                this.button = button;
                this.progressBar = progressBar;

                new Thread() {
                    public void run() {
                        byte[] bytes = TtsPlayer.fetchAudio(entry.getName(), entry.getLanguage());
                        if (bytes != null) {
                            entry.setAudio(bytes);
                            // The entry is played before it is saved, so the clip starts without
                            // waiting for the store write.
                            playEntry(entry);
                            AudioStore.getInstance(context).saveAudio(entry);
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Reads the fields rather than the parameters, so if a newer
                                    // call has replaced the pair, the newer pair is the one reset.
                                    TtsPlayer.this.button.setVisibility(View.VISIBLE);
                                    TtsPlayer.this.progressBar.setVisibility(View.GONE);
                                }
                            });
                        } else {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    TtsPlayer.this.button.setVisibility(View.VISIBLE);
                                    TtsPlayer.this.progressBar.setVisibility(View.GONE);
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

    /**
     * Same flow as playWithIndicator but with no views to update; here the entry is saved before
     * it is played.
     */
    public void playWord(final WordEntry entry) {
        try {
            stopPlayback();
            WordEntry audioEntry = AudioStore.getInstance(context).loadAudio(entry);
            if (audioEntry != null && audioEntry.getAudio() != null) {
                playEntry(audioEntry);
            } else {
                new Thread() {
                    public void run() {
                        byte[] bytes = TtsPlayer.fetchAudio(entry.getName(), entry.getLanguage());
                        if (bytes != null) {
                            entry.setAudio(bytes);

                            AudioStore.getInstance(context).saveAudio(entry);

                            playEntry(entry);
                        } else {
                            ((Activity) context).runOnUiThread(new Runnable() {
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

    /**
     * Tries the primary client first and falls back to fetchAudioHttpClient on any exception. An
     * answer other than success gives null, as it holds no audio.
     */
    public static byte[] fetchAudio(String text, String languageCode) {

        try {
            // URLEncoder makes the text a query value, e.g. "good day" becomes good+day and
            // non-ASCII letters become UTF-8 percent escapes.
            String query = String.format(Base64Util.decodeBase64(getEncodedUrlFormat()), URLEncoder.encode(text, "utf-8"), languageCode);

            OkHttpClient client = HttpClientProvider.getClient();

            Response response = client.newCall(new Request.Builder()
                    .url(query)
                    .header("User-Agent", "Mozilla/5.0 (Windows NT 6.3; WOW64; Trident/7.0; rv:11.0) like Gecko")
                    .build()).execute();
            byte[] bytes;
            try {
                // An unsuccessful status gives null without reading the body; the body is closed
                // in both cases.
                bytes = response.isSuccessful() ? readAllBytes(response.body().byteStream()) : null;
            } finally {
                response.body().close();
            }
            return bytes;
        } catch (Exception e) {
            e.printStackTrace();
            return fetchAudioHttpClient(text, languageCode);
        }

    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1; it does not close the stream,
     * which fetchAudio closes through the response body.
     */
    private static byte[] readAllBytes(InputStream inputStream) throws java.io.IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int readLen;
        while ((readLen = inputStream.read(buf)) != -1)
            outputStream.write(buf, 0, readLen);

        return outputStream.toByteArray();
    }
}
