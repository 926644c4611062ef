/*
 * Lists the lookup history from VocabularyStore in a RecyclerView, sorted by the spinner choice
 * and filtered by the query field. Every change of sort, query or contents goes through
 * updateList. updateList builds a new HistorySelectionAdapter, then updates the item count and
 * whether the delete action is visible. The spinner position is saved in AppSettings and restored
 * on start. Clearing history needs confirmation. For unpaid users a banner loads on start, and an
 * interstitial loads and shows after each clear.
 */
package dordelin.alldict.com.base.ui.activity;

import app.ui.adapter.HistorySelectionAdapter;
import app.ui.adapter.SortSpinnerAdapter;
import app.database.VocabularyStore;
import app.model.SortOption;

import dordelin.alldict.arhi.R;
import dordelin.alldict.com.base.util.AppSettings;
import dordelin.alldict.com.base.util.ColorCompat;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends AppCompatActivity {

    private RecyclerView historyList;
    private TextView itemCountView;
    private Spinner sortSpinner;
    private HistorySelectionAdapter historyAdapter;
    private MenuItem deleteMenuItem;
    private MenuItem searchMenuItem;
    private SearchView searchView;
    /**
     * Starts empty, so the first list is unfiltered. Each search callback overwrites it before the
     * list is rebuilt.
     */
    private String query = "";
    /**
     * Created only by initInterstitialAd, and only for unpaid users.
     */
    private InterstitialAd interstitialAd;
    private AdView adView;

    /**
     * Ends the adapter's selection mode before the adapter is replaced. Does nothing when no list
     * has been built yet.
     */
    private void finishActionMode() {
        if (historyAdapter != null) {
            historyAdapter.finishActionMode();
        }
    }

    /**
     * Expects interstitialAd to be set already; initInterstitialAd calls this right after creating
     * it.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        interstitialAd.loadAd(adRequest);
    }

    /**
     * Reads history with the current sort option and query. updateItemCount reads historyAdapter,
     * so the new adapter is assigned before the count is updated and before it is attached to the
     * list.
     */
    private void updateList() {

        historyAdapter = new HistorySelectionAdapter(VocabularyStore.getInstance(this).getHistory((SortOption) sortSpinner.getSelectedItem(), query, 0), this);
        updateItemCount();
        historyList.setAdapter(historyAdapter);
    }

    /**
     * Reads searchMenuItem, so it runs only from onCreateOptionsMenu.
     */
    private void setupSearch() {

        searchView = (SearchView) searchMenuItem.getActionView();
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        AutoCompleteTextView searchSrcTextView = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);

        // Give the search field the app's own cursor drawable
        try {
            // Sets the private cursor field by reflection. On failure the exception is printed and
            // the default cursor stays.
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchSrcTextView, R.drawable.cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Typing and submitting both store the text and rebuild the list, so results follow each
        // keystroke. Submit also takes focus off the field.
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

            public void search(String query) {
                // The outer field is named explicitly because this parameter has the same name and
                // hides it.
                HistoryActivity.this.query = query;
                updateList();
            }
        });
    }

    /**
     * Paid users are skipped. The load listener shows the ad as soon as it arrives, so after a
     * clear the ad appears once loading finishes. Each call creates a new ad object.
     */
    private void initInterstitialAd() {
        if (!AppSettings.getInstance(this).isPaid()) {
            interstitialAd = new InterstitialAd(this);

            interstitialAd.setAdUnitId(getString(R.string.interstitialId));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                }
            });
            loadInterstitialAd();
        }
    }

    /**
     * The order of this list matches the index the spinner saves to AppSettings. Reordering or
     * inserting options changes which sort a saved position brings back. Name and date each appear
     * twice, one per direction, with the same label.
     */
    private List<SortOption> getSortOptions() {
        List<SortOption> sortOptions = new ArrayList<SortOption>();

        SortOption popularityDown = new SortOption(getString(R.string.sort_by_popularity), SortOption.SortType.POPULARITY_DOWN, true, true);
        SortOption nameUp = new SortOption(getString(R.string.sort_by_name), SortOption.SortType.NAME_UP, false, true);
        SortOption dateDown = new SortOption(getString(R.string.sort_by_date), SortOption.SortType.DATE_DOWN, true, true);
        SortOption nameDown = new SortOption(getString(R.string.sort_by_name), SortOption.SortType.NAME_DOWN, true, true);
        SortOption dateUp = new SortOption(getString(R.string.sort_by_date), SortOption.SortType.DATE_UP, false, true);

        sortOptions.add(popularityDown);
        sortOptions.add(nameUp);
        sortOptions.add(dateDown);
        sortOptions.add(nameDown);
        sortOptions.add(dateUp);

        return sortOptions;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbarHistory);
        setSupportActionBar(myToolbar);
        myToolbar.setLogo(R.drawable.ic_query_builder_white_36dp);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        itemCountView = (TextView) findViewById(R.id.tvhistItemCount);
        historyList = (RecyclerView) findViewById(R.id.lvHistory);
        sortSpinner = (Spinner) findViewById(R.id.spHistorySort);

        // The saved index serves as both the adapter's marked position and the spinner's
        // selection, so the two agree on start.
        final SortSpinnerAdapter sortAdapter = new SortSpinnerAdapter(HistoryActivity.this, getSortOptions(), AppSettings.getInstance(HistoryActivity.this).getLastSpinnerHistory());
        sortSpinner.setAdapter(sortAdapter);
        sortSpinner.setSelection(AppSettings.getInstance(HistoryActivity.this).getLastSpinnerHistory());

        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long rowId) {
                // The position is saved, marked in the adapter and redrawn so the spinner and the
                // stored choice stay in step. Any open selection mode ends before the list is
                // rebuilt.
                AppSettings.getInstance(HistoryActivity.this).setLastSpinnerHistory(position);
                sortAdapter.setSelectedPosition(position);
                sortAdapter.notifyDataSetChanged();

                finishActionMode();
                updateList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(HistoryActivity.this);
        linearLayoutManager.setOrientation(LinearLayout.VERTICAL);
        historyList.setLayoutManager(linearLayoutManager);

        // The banner is made visible only after an ad has loaded.
        if (!AppSettings.getInstance(this).isPaid()) {
            adView = (AdView) findViewById(R.id.adViewHistory);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                }
            });

            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            adView.loadAd(adRequest);
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_history, menu);

        searchMenuItem = menu.findItem(R.id.action_search_history);
        deleteMenuItem = menu.findItem(R.id.action_delete_history);

        // The list is built here, after deleteMenuItem exists, so the delete action's visibility
        // is set right away.
        setupSearch();

        updateList();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        // Nothing is cleared until the user confirms. The positive button clears the history,
        // reloads the now-empty list, closes the dialog and then starts the interstitial.
        if (id == R.id.action_delete_history) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.clear_history));
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    VocabularyStore.getInstance(HistoryActivity.this).clearHistory();
                    updateList();
                    dialog.dismiss();
                    initInterstitialAd();
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });

            final AlertDialog dialog = builder.create();
            // The button colors are set in the show listener because getButton returns the buttons
            // only once the dialog is showing.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    int defaultButtonTitleColor = ColorCompat.getColorCompat(HistoryActivity.this, R.color.theme_blue);

                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(defaultButtonTitleColor);
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(defaultButtonTitleColor);
                }
            });

            dialog.show();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Needs historyAdapter set. With 12 items the text is "12 " followed by the items_count
     * string. The delete action shows only when there is at least one item. Before the menu
     * exists, only the text changes.
     */
    public void updateItemCount() {
        String itemCount = historyAdapter.getItemCount() + " " + getString(R.string.items_count);
        itemCountView.setText(itemCount);

        if (deleteMenuItem != null) {
            if (historyAdapter.getItemCount() > 0) {
                deleteMenuItem.setVisible(true);
            } else {
                deleteMenuItem.setVisible(false);
            }
        }

    }

}
