/*
 * Foreground service that speaks the current word in a loop, driven by "action.*" intents that
 * onStartCommand dispatches. Play creates the player if needed and queues the word and/or its
 * translations, depending on the navigator's filter. When the queue drains, onQueueEmpty starts a
 * thread that sleeps for the configured interval and then broadcasts "action.play". Next, previous
 * and play are only broadcast here, as PLAY_ACTION intents carrying the action name in a "methode"
 * extra. The streaming flag is passed to each new player and decides whether the player
 * notification is shown.
 */
package dordelin.alldict.com.base.service;

import dordelin.alldict.arhi.R;
import dordelin.alldict.com.base.ui.activity.PlayerActivity;
import dordelin.alldict.com.base.util.AppSettings;
import dordelin.alldict.com.base.util.BaseAudioPlayer;
import dordelin.alldict.com.base.util.WordNavigator;

import app.model.FavoriteFolder;
import app.model.SortOption;
import app.model.Word;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class PlayerService extends Service{
    /**
     * Created lazily by startPlayback, or stopped and replaced on every "action.stream" start so
     * that it picks up the current streaming flag.
     */
    BaseAudioPlayer player;
	/**
	 * At most one delay thread is tracked. A new one interrupts the previous one, and onDestroy
	 * interrupts it, so a sleeping thread returns without sending anything.
	 */
	private Thread playbackThread;
	/**
	 * Toggled by each "action.stream" intent; it starts false.
	 */
	private boolean streaming = false;

	private void startPlayback(){
		if (player == null) {
            createPlayer();
		}

		// The word is fetched on every play, so whatever the navigator points at right now is what
		// gets queued.
		Word currentWord = WordNavigator.getInstance().getCurrentWord(this);
		queueItems(currentWord, player);
    }

	private void playNext(){
        // Only broadcasts the request; this service does not move to another word itself.
        sendAction("action.next");
	}

    private void playPrevious(){
        sendAction("action.prev");
    }

    private void stopPlayback(){
        if (player != null) {
            player.clearQueue();
            player.stopPlayer();
        }
        sendAction("action.stop");
        // Removes the notification posted by showNotification before the service stops itself.
        stopForeground(true);
        stopSelf();
    }

    @Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("ForegroundService", "In onCreate");
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (playbackThread != null) {
            playbackThread.interrupt();
        }
        Log.i("ForegroundService", "In onDestroy");
    }

    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted sticky service receives a null intent, and nothing is done in that case.
        if(intent != null){
			Log.i("ForegroundService", "onStartCommand " + intent.getAction());

			String action = intent.getAction();

            if("action.prev".equals(action)) {
				playPrevious();
			} else if("action.play".equals(action)) {
				startPlayback();
			} else if("action.stop".equals(action)) {
				stopPlayback();
			} else if("action.next".equals(action)) {
				playNext();
			} else if("action.stopforeground".equals(action)) {
                stopPlayback();
            } else if("action.stream".equals(action)) {
				// Example: the first "action.stream" sets streaming to true, builds a streaming
				// player and plays; a second one sets it to false and stops everything.
				if (streaming) {
					streaming = false;
					stopPlayback();
				} else {
					streaming = true;
					// The player still speaking is stopped, so its finished queue can't stop the
					// stream. A new one is built so that it uses streaming=true; startPlayback then
					// skips creation because player is no longer null.
					if (player != null) {
						player.stopPlayer();
					}
					createPlayer();
					startPlayback();
				}
			}
		}
		// START_STICKY asks the system to recreate the service after it is killed, which is why a
		// null intent is possible above.
		return START_STICKY;
	}

    private void createPlayer() {
        Log.i("ForegroundService", "createPlayer " + streaming);
        player = new BaseAudioPlayer(this, streaming) {
            @Override
            public void onQueueEmpty() {
                if(playbackThread != null){
                    playbackThread.interrupt();
                }
                // Waits for the configured interval, then plays the next word
                playbackThread = new Thread(){
                    @Override
                    public void run(){
                        // The interval is read when the thread runs, so a changed setting applies
                        // to the next gap. Thread.sleep takes it in milliseconds.
                        long interval = AppSettings.getInstance(PlayerService.this).getPlayerInterval();
                        try {
                            Thread.sleep(interval);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return;
                        }
                        // The next word plays only through this broadcast; the thread never calls
                        // startPlayback directly.
                        sendAction("action.play");

                    }
                };
                playbackThread.start();
            }

            @Override
            public void onPlaybackFinished() {
                stopPlayback();
            }
        };
    }

    private void queueItems(Word w, BaseAudioPlayer player) {
        if (streaming) {
            // The notification also calls startForeground, so the service becomes foreground only
            // in streaming mode.
            showNotification(w);
        }
        player.clearQueue();
        // ALL plays the word and then queues every translation. WORD plays the word only.
        // TRANSLATION plays the first translation and queues the rest. Example: translations
        // [a,b,c] under TRANSLATION play a and queue b and c; with no translations nothing plays.
        SortOption.SortType sortType = WordNavigator.getInstance().getCurrentFilter();
        if ( sortType == SortOption.SortType.ALL ) {
            player.playWord(w);
            for (Word tw : w.getTranslations()) {
                player.enqueue(tw);
            }
        } else if (sortType == SortOption.SortType.WORD) {
            player.playWord(w);
        } else if (sortType == SortOption.SortType.TRANSLATION) {
            boolean first = true;
            for(Word tw : w.getTranslations()){
                if(first){
                    player.playWord(tw);
                    first = false;
                } else {
                    player.enqueue(tw);
                }
            }

        }
    }

    /**
     * This is called from the main thread and from the delay thread, and it is synchronized on the
     * service.
     */
    private synchronized void sendAction(String action){
        Intent intent = new Intent();
        intent.setAction("PLAY_ACTION");
        intent.putExtra("methode", action);
        sendBroadcast(intent);
    }

	private void showNotification(Word w) {
		Intent notificationIntent = new Intent(this, PlayerActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The folder's extras let a new PlayerActivity show the folder being played.
		FavoriteFolder folder = WordNavigator.getInstance().getFolder();
		notificationIntent.putExtra("id", folder.getId()).putExtra("name", folder.getName())
				.putExtra("color", folder.getColor()).putExtra("image", folder.getImage());
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent previousIntent = new Intent(this, PlayerService.class);
        previousIntent.setAction("action.prev");
        // The three service PendingIntents share request code 0 but differ by action, so they stay
        // distinct.
        PendingIntent previousPendingIntent = PendingIntent.getService(this, 0,
                previousIntent, 0);

        Intent stopIntent = new Intent(this, PlayerService.class);
        stopIntent.setAction("action.stop");
        String title = w.getName();
        String message = w.joinTranslationNames();

        PendingIntent stopPendingIntent = PendingIntent.getService(this, 0,
                stopIntent, 0);

        Intent nextIntent = new Intent(this, PlayerService.class);
        nextIntent.setAction("action.next");
        PendingIntent nextPendingIntent = PendingIntent.getService(this, 0,
                nextIntent, 0);


        Bitmap icon = BitmapFactory.decodeResource(getResources(),
				R.mipmap.ic_launcher);
		// Notification channels exist only from API 26, so older versions get an empty id.
		String channelId = "";
		if(Build.VERSION.SDK_INT>=26){
			channelId = createNotificationChannel();
		}

		NotificationCompat.Builder notificationBuilder = 
				new NotificationCompat.Builder(this, channelId);
		notificationBuilder.setContentTitle(title);
		notificationBuilder.setContentText(message);
		notificationBuilder.setSmallIcon(R.drawable.status_play);
		notificationBuilder.setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false));
		notificationBuilder.setContentIntent(pendingIntent);
		notificationBuilder.setOngoing(true);
		notificationBuilder.addAction(R.drawable.status_back, "Previous", previousPendingIntent);
		notificationBuilder.addAction(R.drawable.status_stop, "Stop", stopPendingIntent);
		notificationBuilder.addAction(R.drawable.status_next, "Next", nextPendingIntent);
		notificationBuilder.setWhen(0L);
		Notification notification = notificationBuilder.build();

		
		// The fixed id 101 makes each new word update the same foreground notification in place.
		startForeground(101,notification);

	}

	@TargetApi(26)
	private synchronized String createNotificationChannel(){

		// This runs on every notification. Creating a channel with an id that already exists keeps
		// that channel rather than adding another.
		String channelId = "word player channel";
		String channelName = "Word player";

		NotificationManager notificationManager = 
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationChannel notificationChannel = 
				new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);

		notificationChannel.enableLights(true);
		notificationChannel.setLightColor(Color.BLUE);

		if(notificationManager != null){
			notificationManager.createNotificationChannel(notificationChannel);
            
		}else{
			// Without a NotificationManager the service stops itself but still returns the id.
			stopSelf();
		}


		return channelId;

	}
}
