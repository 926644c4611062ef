/*
 * Shows one favorite folder as two tabs, themed by the folder's color key: the folder's word list
 * at position 0 and its exercises at position 1. onCreate reads the folder from the intent extras
 * and builds both fragments from one shared argument Bundle. The options menu is created later,
 * and its search field feeds the word-list fragment's query. Selecting the exercises tab hides
 * search. moveToFolder and copyToFolder write through VocabularyStore and then rebuild the word
 * list. Unpaid users get an interstitial that reloads itself after each close and sometimes shows
 * on resume.
 */
package dordelin.alldict.com.base.ui.activity;

import app.ui.adapter.TabPagerAdapter;
import app.database.VocabularyStore;
import app.model.FavoriteFolder;
import app.model.Theme;
import app.model.Word;
import app.favorites.fragment.LearnFragment;
import app.favorites.fragment.LocalWordsFragment;

import dordelin.alldict.arhi.R;
import dordelin.alldict.com.base.util.AppHelper;
import dordelin.alldict.com.base.util.AppSettings;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Random;

public class FavoriteViewActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private SearchView searchView;
    private MenuItem searchMenuItem;
    /**
     * Built from the launch extras id, name, color and image. The same four values are passed to
     * both fragments and to PlayerActivity.
     */
    private FavoriteFolder favoriteItem;

    /**
     * Both fragments are created in setupViewPager, which runs only when the pager view is found.
     * The tab listener and onActivityResult check them for null, but the menu actions and the
     * folder helpers use them directly.
     */
    private LearnFragment exercisesFragment;
    private LocalWordsFragment dictionaryFragment;

    /**
     * Set when the launch intent has an "exercises" key, whatever its value. It opens the
     * exercises tab first and makes leaving start FavoriteActivity.
     */
    private boolean fromExercises = false;
    /**
     * -1 means no word was given. The value is passed unchanged to both fragments as "wordId".
     */
    private int initialWordId = -1;

    private InterstitialAd interstitialAd;

    /**
     * Builds a new interstitial and starts loading it. The close listener calls this method again,
     * so after each shown ad another one is loading for the next showInterstitialAd call. An
     * exception from the ad library is printed and can leave the ad null or unloaded;
     * showInterstitialAd checks for both.
     */
    private void loadInterstitialAd() {
        try {
            interstitialAd = null;
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    loadInterstitialAd();
                }
            });
            interstitialAd.setAdUnitId(getString(R.string.interstitialId));

            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            interstitialAd.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads searchMenuItem, so it must run after the menu is inflated; onCreateOptionsMenu is its
     * only caller.
     */
    private void setupSearch() {
        searchView = (SearchView) searchMenuItem.getActionView();
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));


        AutoCompleteTextView searchSrcTextView = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);

        // Give the search field the app's own cursor drawable
        try {
            // The cursor is set through TextView's private field by reflection. If the field is
            // missing, the exception is printed and the field keeps its default cursor.
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchSrcTextView, R.drawable.cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every keystroke and every submit pass the text to the word-list fragment, so filtering
        // follows typing. Submit also takes focus off the field.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String text) {
                search(text);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String text) {
                search(text);
                searchView.clearFocus();
                return true;
            }

            void search(String query) {
                dictionaryFragment.setQuery(query);
            }
        });
    }

    /**
     * Both the up button and back come through here. When the screen was opened from exercises,
     * FavoriteActivity is started after finishing.
     */
    private void finishAndReturn() {
        finish();
        if (fromExercises) {
            Intent intent = new Intent(this, FavoriteActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2 together with RESULT_OK reloads the word list. Any other result,
        // including a canceled one, changes nothing.
        if (requestCode == 2
                && resultCode == RESULT_OK) {
            if (dictionaryFragment != null) {
                dictionaryFragment.updateWordList();
            }
        }
    }

    @Override
    public void onBackPressed() {
        finishAndReturn();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        Bundle extras = getIntent().getExtras();
        // Without extras there is no folder to show, so the activity finishes and returns before
        // any theme or layout is applied.
        if (extras != null) {
            favoriteItem = new FavoriteFolder(extras.getInt("id"), extras.getString("name"), extras.getString("color"), extras.getString("image"));
            if (extras.containsKey("exercises")) {
                fromExercises = true;
            }
            if (extras.containsKey("wordId")) {
                initialWordId = extras.getInt("wordId");
            }
        } else {
            finish();
            return;
        }

        Theme theme;
        // The theme comes from the folder's color key and is set before setContentView, so the
        // inflated views use its attributes.
        theme = Theme.findByKey(favoriteItem.getColor());
        setTheme(theme.getStyleRes());

        // The bar colors are read from the theme just applied. The window setters exist only from
        // Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(AppHelper.getThemeColor(this, R.attr.colorPrimary));
            getWindow().setStatusBarColor(AppHelper.getThemeColor(this, R.attr.colorPrimaryDark));
        }

        setContentView(R.layout.activity_favorite_view);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbarFavoriteView);
        setSupportActionBar(myToolbar);
        // The folder's image string is looked up as a drawable resource name in this package.
        myToolbar.setLogo(ContextCompat.getDrawable(this, getResources().getIdentifier(favoriteItem.getImage(), "drawable", getPackageName())));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(favoriteItem.getName());
        }

        viewPager = (ViewPager) findViewById(R.id.viewpagerFavView);
        if (viewPager != null) {
            setupViewPager(viewPager);
            viewPager.setBackgroundColor(theme.getBackgroundColor());
        }
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabsFavView);
        tabLayout.setupWithViewPager(viewPager);

        // Position 1 is exercises because setupViewPager adds the word list first.
        if (fromExercises) {
            viewPager.setCurrentItem(1);
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // The exercises tab has no search
                if (position == 1) {
                    // The menu item and search view stay null until onCreateOptionsMenu runs, so
                    // each is checked before use.
                    if (searchMenuItem != null) {
                        searchMenuItem.setVisible(false);
                    }
                    if (searchView != null) {
                        searchView.clearFocus();
                    }
                    // Moving to exercises resets the word-list adapter and asks the exercise
                    // fragment to refresh its cards.
                    if (dictionaryFragment != null) {
                        dictionaryFragment.resetWordAdapter();
                    }
                    if (exercisesFragment != null) {
                        exercisesFragment.refreshCards();
                    }
                } else {
                    if (searchMenuItem != null) {
                        searchMenuItem.setVisible(true);
                    }
                }

                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });

        // Paid users never request an interstitial, so interstitialAd stays null for them.
        if (!AppSettings.getInstance(this).isPaid()) {
            loadInterstitialAd();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_favorite_view, menu);

        searchMenuItem = menu.findItem(R.id.action_search);

        // Matches the tab listener: if the menu is built while exercises is the current tab,
        // search starts hidden.
        if (viewPager.getCurrentItem() == 1) {
            searchMenuItem.setVisible(false);
        }

        setupSearch();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finishAndReturn();
            return true;
        }

        if (id == R.id.action_player) {
            // The player opens only when the dictionary lists at least one word.
            // Otherwise a toast asks for more words.
            if (dictionaryFragment.getWordCount() > 0) {
                Intent intent = new Intent(this, PlayerActivity.class);
                intent.putExtra("id", favoriteItem.getId());
                intent.putExtra("image", favoriteItem.getImage());
                intent.putExtra("color", favoriteItem.getColor());
                intent.putExtra("name", favoriteItem.getName());
                startActivity(intent);
            } else {
                AppHelper.getInstance(this).showToast(getString(R.string.add_more_words_to_start_this_exercise));
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!AppSettings.getInstance(this).isPaid()) {
            // About one resume in three reaches showInterstitialAd. That method rolls the same
            // one-in-three test again, so a loaded ad shows on about one resume in nine.
            if (new Random().nextInt(3) == 2) {
                showInterstitialAd();
            }
        }
    }

    /**
     * Shows the ad only for unpaid users, only on a one-in-three roll, and only once loading has
     * finished. A null or still-loading ad is skipped, and any exception is printed.
     */
    public void showInterstitialAd() {
        if (!AppSettings.getInstance(this).isPaid()) {
            if (new Random().nextInt(3) == 2) {
                try {
                    if (interstitialAd != null) {
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        // Both fragments share this one Bundle as their arguments.
        Bundle args = new Bundle();
        args.putInt("id", favoriteItem.getId());
        args.putString("name", favoriteItem.getName());
        args.putString("image", favoriteItem.getImage());
        args.putString("color", favoriteItem.getColor());
        args.putInt("wordId", initialWordId);

        exercisesFragment = new LearnFragment();
        dictionaryFragment = new LocalWordsFragment();
        exercisesFragment.setArguments(args);
        dictionaryFragment.setArguments(args);

        // The order of addFragment fixes the tab positions: word list 0, exercises 1. onCreate,
        // onCreateOptionsMenu and the tab listener all rely on these positions.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(dictionaryFragment, getString(R.string.my_dictionary));
        adapter.addFragment(exercisesFragment, getString(R.string.exercises));
        viewPager.setAdapter(adapter);
    }

    /**
     * After the store moves the words, the adapter is reset and the list is rebuilt from storage.
     */
    public void moveToFolder(FavoriteFolder folder, List<Word> words) {
        VocabularyStore.getInstance(this).moveWordsToFavorite(words, folder);
        dictionaryFragment.resetWordAdapter();
        dictionaryFragment.updateWordList();
    }

    /**
     * Gives the words to insertWordsInBackground for the target folder, then resets the adapter
     * and reloads the list the same way moveToFolder does.
     */
    public void copyToFolder(FavoriteFolder folder, List<Word> words) {
        VocabularyStore.getInstance(this).insertWordsInBackground(words, folder);
        dictionaryFragment.resetWordAdapter();
        dictionaryFragment.updateWordList();
    }

}
