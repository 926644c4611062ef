/*
 * Runs a word player for one favorites folder: each word of the current list gets a swipeable
 * page, and the buttons send play, pause, next and previous commands to PlayerService as intents.
 * The shared WordNavigator singleton holds the word list, filter and current index. The activity
 * writes to it when the spinners change or a page is selected, and reads from it to build pages
 * and move the pager. PlayerService reports its state back through a "PLAY_ACTION" broadcast,
 * which PlayerReceiver turns into icon changes and page moves. Everything depends on a folder
 * arriving in the launch extras; without one no views are built.
 */
package dordelin.alldict.com.base.ui.activity;

import app.ui.adapter.TabPagerAdapter;
import app.ui.adapter.WhiteSortSpinnerAdapter;
import app.model.FavoriteFolder;
import app.model.SortOption;
import app.model.Theme;
import app.model.Word;
import app.favorites.fragment.PlayerFragment;

import dordelin.alldict.arhi.R;
import dordelin.alldict.com.base.service.PlayerService;
import dordelin.alldict.com.base.util.AppHelper;
import dordelin.alldict.com.base.util.AppSettings;
import dordelin.alldict.com.base.util.ViewPagerCustomDuration;
import dordelin.alldict.com.base.util.WordNavigator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class PlayerActivity extends AppCompatActivity implements
    View.OnClickListener, AdapterView.OnItemSelectedListener {

	/**
	 * Theme picked from the folder's colour key; stays null when the activity was started without
	 * extras.
	 */
	private Theme themeHelper;
	private ViewPagerCustomDuration pager;
	private PlayerReceiver receiver;
	private ImageButton playPauseButton;
	private Spinner orderSpinner;
	private Spinner typeSpinner;
	private FavoriteFolder category;

	/**
	 * Must run after the pager view is found and before the first reloadWords, so that the
	 * listener and scroll settings are in place when the adapter is set.
	 */
	private void setupPager() {
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int pos, float posOffset, int posOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
					
			}

			@Override
			public void onPageSelected(int pos) {
				// Stores the page position as the navigator index before starting playback, so a
				// swipe makes the service play the word now on screen. Calls to setCurrentItem
				// from PlayerReceiver also reach this method whenever they change the page.
				WordNavigator.getInstance().setIndex(pos);
				Intent intent = new Intent(PlayerActivity.this, PlayerService.class);
				intent.setAction("action.play");
				startService(intent);
			}
		});
		pager.setOffscreenPageLimit(1);
		pager.setClipToPadding(false);
		pager.setClipChildren(false);
		// Makes page changes scroll at twice the normal duration, so a page change driven by the
		// player stays visible.
		pager.setScrollDurationFactor(2.0);
	}

	private List<SortOption> typeFilters() {
		List<SortOption> list = new ArrayList<SortOption>();
		list.add(new SortOption(getString(R.string.all), SortOption.SortType.ALL, false, false));
		list.add(new SortOption(getString(R.string.word), SortOption.SortType.WORD, false, false));
		list.add(new SortOption(getString(R.string.translation), SortOption.SortType.TRANSLATION, false, false));
		return list;
	}

	/**
	 * The spinner position of each entry is what AppSettings stores, so inserting or reordering
	 * entries here changes which sort a saved position restores. The label strings repeat, and
	 * only the SortType tells the entries apart.
	 */
	private List<SortOption> orderFilters() {
		List<SortOption> list = new ArrayList<SortOption>();
		list.add(new SortOption(getString(R.string.sort_by_name), SortOption.SortType.NAME_UP, false, true));
		list.add(new SortOption(getString(R.string.sort_by_date), SortOption.SortType.DATE_DOWN, true, true));
		list.add(new SortOption(getString(R.string.sort_by_name), SortOption.SortType.NAME_DOWN, true, true));
		list.add(new SortOption(getString(R.string.sort_by_date), SortOption.SortType.DATE_UP, false, true));
		list.add(new SortOption(getString(R.string.random), SortOption.SortType.RANDOM, false, false));
		return list;
	}
	
	/**
	 * Assumes the type spinner has an adapter of SortOption items with a selection, which onCreate
	 * sets up before any call.
	 */
	private SortOption.SortType selectedType() {
		return ((SortOption) typeSpinner.getSelectedItem()).getType();
	}

	private void showPauseIcon() {
		playPauseButton.setImageResource(R.drawable.ic_pause_circle_outline_white_48dp);
	}

	private void showPlayIcon() {
		// Unlike showPauseIcon, this tolerates a button that was never looked up.
		if (playPauseButton != null){
			playPauseButton.setImageResource(R.drawable.ic_play_circle_outline_white_48dp);

		}
	}

	private void stopPlayerService(){
		Intent intent = new Intent(this, PlayerService.class);
		intent.setAction("action.stopforeground");
		startService(intent);
	}
	
	public void reloadWords() {
		// The filter is set before loadWords so that the new list is built with the chosen type.
		// Rebuilding the pages afterwards drops the old pager adapter, and the icon goes back to
		// play because the previous list is gone.
		WordNavigator.getInstance().setCurrentFilter(selectedType());
		WordNavigator.getInstance().loadWords(this, category, ((SortOption) orderSpinner.getSelectedItem()));
		
		playPauseButton.setImageResource(R.drawable.ic_play_circle_outline_white_48dp);
		populateFragments();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnNext:
			Intent nextIntent = new Intent(PlayerActivity.this, PlayerService.class);
			nextIntent.setAction("action.next");
			startService(nextIntent);
			break;
		case R.id.btnPrevious:
			Intent previousIntent = new Intent(PlayerActivity.this, PlayerService.class);
			previousIntent.setAction("action.prev");
			startService(previousIntent);
			break;
		case R.id.btnPlayPause:
			Intent playIntent = new Intent(PlayerActivity.this, PlayerService.class);
			playIntent.setAction("action.stream");
			startService(playIntent);
			showPauseIcon();
			break;
		case R.id.btnInterval:
			int interval = AppSettings.getInstance(this).advancePlayerInterval();
			// The setting is in milliseconds and is shown in seconds, e.g. 1500 shows ": 1.5".
			AppHelper.getInstance(this).showToast(getString(R.string.pause_interval) +  ": " + interval / 1000.0);
			break;
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			// Missing int extras read as 0, and missing string extras as null.
			category = new FavoriteFolder(extras.getInt("id"), extras.getString("name"), extras.getString("color"), extras.getString("image"));
		}
		if (category != null){
			themeHelper = Theme.findByKey(category.getColor());
			// The theme has to be applied before setContentView, so that the layout and the colour
			// attributes read just below resolve against the folder's theme.
			setTheme(themeHelper.getStyleRes());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				getWindow().setNavigationBarColor(resolveAttrColor(R.attr.colorPrimary));
			    getWindow().setStatusBarColor(resolveAttrColor(R.attr.colorPrimaryDark));
			}
			setContentView(R.layout.activity_player);
			if (getSupportActionBar() != null) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setTitle((CharSequence) null);
			}
			pager = (ViewPagerCustomDuration) findViewById(R.id.pager);
			playPauseButton = (ImageButton) findViewById(R.id.btnPlayPause);
			findViewById(R.id.btnPrevious).setOnClickListener(this);
			findViewById(R.id.btnNext).setOnClickListener(this);
			findViewById(R.id.btnInterval).setOnClickListener(this);
			((TextView)findViewById(R.id.tvPlayOnInfo)).setText(getString(R.string.play) + ":");
			playPauseButton.setOnClickListener(this);
			orderSpinner = (Spinner)findViewById(R.id.spPlayerOrder);
			typeSpinner = (Spinner)findViewById(R.id.spPlayerType);
			// The adapter also receives the saved position, so it can mark the selected row even
			// before the spinner reports a selection.
			WhiteSortSpinnerAdapter adapter = new WhiteSortSpinnerAdapter(this, orderFilters(), AppSettings.getInstance(this).getSpinnerPlayerOrder());
			orderSpinner.setAdapter(adapter);
			orderSpinner.setSelection(AppSettings.getInstance(this).getSpinnerPlayerOrder());
			orderSpinner.setOnItemSelectedListener(this);
			adapter = new WhiteSortSpinnerAdapter(this, typeFilters(), AppSettings.getInstance(this).getSpinnerPlayerType());
			typeSpinner.setAdapter(adapter);
			typeSpinner.setSelection(AppSettings.getInstance(this).getSpinnerPlayerType());
			typeSpinner.setOnItemSelectedListener(this);
			
			setupPager();
			// Loads words for the first time; a spinner selection firing later calls reloadWords
			// again.
			reloadWords();
		} else {
			// With no folder there is nothing to play, so any running playback is stopped and no
			// content view is set.
			stopPlayerService();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the player always ends foreground playback.
		stopPlayerService();
		if (receiver != null)
			unregisterReceiver(receiver);
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// A null view is skipped, so a selection event without a row view neither saves the
		// position nor reloads words.
		if (view != null) {
			switch (parent.getId()) {
			case R.id.spPlayerOrder:
				WhiteSortSpinnerAdapter adapter = (WhiteSortSpinnerAdapter)orderSpinner.getAdapter();
				// Keeps the adapter's highlighted row in sync with the spinner, then saves the
				// position so the next launch restores it.
				adapter.setSelectedPosition(position);
				adapter.notifyDataSetChanged();
				AppSettings.getInstance(this).setSpinnerPlayerOrder(position);
				break;

			case R.id.spPlayerType:
				adapter = (WhiteSortSpinnerAdapter)typeSpinner.getAdapter();
				adapter.setSelectedPosition(position);
				adapter.notifyDataSetChanged();
				AppSettings.getInstance(this).setSpinnerPlayerType(position);
				break;
			default:
				break;
			}
			reloadWords();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Do nothing
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is registered once and is only unregistered in onDestroy, so it keeps
		// receiving while paused. Without a folder there is no pager for it to move.
		if (receiver == null && category != null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("PLAY_ACTION");
			receiver = new PlayerReceiver();
			registerReceiver(receiver, filter);
		}
	}

	public Theme getThemeHelper() {
		return themeHelper;
	}

	public void populateFragments() {
		// The pager is null when onCreate found no folder.
		if (pager != null) {
			List<Word> words = WordNavigator.getInstance().getWords(); 
			TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
			int count = 0;
			for (Word w : words) {
				Bundle args = new Bundle();
				args.putString("name", w.getName());
				// "id" is the word's position in the navigator list, the same number the pager
				// uses as the page index.
				args.putInt("id", count);
				Fragment fragment = new PlayerFragment();
				fragment.setArguments(args);
				adapter.addFragment(fragment, w.getName());
				
				count++;
			}
			// A new adapter replaces all the old pages; the pager's position resets with it.
			pager.setAdapter(adapter);
		}
	}

	// Follows the player service's state changes, sent in the "methode" extra
	public class PlayerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts without the "methode" extra are ignored.
			if (intent != null && intent.hasExtra("methode")) {
				String action = intent.getStringExtra("methode");
				switch (action) {
				case "action.stop":
					showPlayIcon();
					break;
				case "action.next":
					WordNavigator.getInstance().nextWord();
					// The navigator is advanced first, and the pager then follows its new index.
					pager.setCurrentItem(WordNavigator.getInstance().getIndex());
					break;
				case "action.prev":
					WordNavigator.getInstance().previousWord();
					pager.setCurrentItem(WordNavigator.getInstance().getIndex());
					break;
				case "action.play":
					showPauseIcon();
					// A play report shows the pause icon and moves to the next word in the list.
					WordNavigator.getInstance().nextWord();
					pager.setCurrentItem(WordNavigator.getInstance().getIndex());
					break;
				}
			}
		}
	}
	
    private int resolveAttrColor(int resId) {
        TypedValue typedValue = new TypedValue();
        // The third argument resolves references, so typedValue.data holds the colour itself for a
        // colour attribute.
        getTheme().resolveAttribute(resId, typedValue, true);
        return typedValue.data;
    }
    
}
