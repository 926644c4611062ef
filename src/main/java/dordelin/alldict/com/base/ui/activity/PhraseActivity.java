/*
 * A background task loads a web page for the phrase and language id from the extras, cuts its HTML
 * into pairs of highlighted original and translation strings, and shows them in a RecyclerView.
 * The search item in the toolbar filters that loaded list by substring on every keystroke and on
 * submit. chooseFolder opens MapChooseDialog for a pair, and addToFolder stores a pair as a word
 * pair in a given folder. For unpaid users an ad is requested, and the ad view appears once an ad
 * has loaded.
 */
package dordelin.alldict.com.base.ui.activity;

import app.database.VocabularyStore;
import app.ui.adapter.PhraseAdapter;
import app.model.FavoriteFolder;
import app.model.HighlightPair;
import app.model.Label;
import app.model.Word;
import app.model.WordPair;
import app.favorites.dialog.MapChooseDialog;

import dordelin.alldict.arhi.R;
import dordelin.alldict.com.base.util.AppHelper;
import dordelin.alldict.com.base.util.AppSettings;

import android.app.SearchManager;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Shows example phrases and their translations, fetched from the sentence site for the phrase and
 * language in the intent extras.
 */
public class PhraseActivity extends AppCompatActivity {

    private Label phrase;
    private SearchView searchView;
    private ProgressBar progressBar;
    private MenuItem searchMenuItem;
    private RecyclerView resultList;
    private AdView adView;

    /**
     * Holds the full loaded list. Filtering always starts from it, never from an earlier filter's
     * output, so clearing the query brings every pair back.
     */
    private ArrayList<HighlightPair> phrases = new ArrayList<>();

    /**
     * Must run after the menu is inflated, because it reads searchMenuItem's action view.
     * onCreateOptionsMenu calls it right after finding the item.
     */
    private void setupSearch() {
        // Associate searchable configuration with the SearchView
        searchView = (SearchView) searchMenuItem.getActionView();
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        AutoCompleteTextView searchBox = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);
        // set a custom cursor drawable through reflection
        try {
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchBox, R.drawable.cursor); //This sets the cursor resource ID
        } catch (Exception e) {
            e.printStackTrace();
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // Filtering on each change gives live results. Submit filters the same way and
                // also drops focus from the search box.
                runSearch(query);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                runSearch(query);
                searchView.clearFocus();
                return true;
            }

            void runSearch(String text) {
                filterPhrases(text);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_phrase);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarPhrase);
        setSupportActionBar(toolbar);
        progressBar = (ProgressBar) findViewById(R.id.progressPhrase);
        resultList = (RecyclerView) findViewById(R.id.rvListPhrases);
        LinearLayoutManager layoutManager = new LinearLayoutManager(PhraseActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        resultList.setLayoutManager(layoutManager);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // phrase is used unchecked by setTitle and by the load task, so this screen requires
            // the extras.
            phrase = new Label(extras.getString("name"), extras.getInt("langId"));
        }
        // displaying toolbar options
        if (getSupportActionBar() != null) {
            // enable go back chevron button
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(phrase.getName());
        }
        // The task fetches off the UI thread, and its result is shown in onPostExecute on the UI
        // thread.
        new PhraseLoadTask().execute();

        // adding ads on the bottom if needed
        if (!AppSettings.getInstance(this).isPaid()) {
            adView = (AdView) findViewById(R.id.adViewPhrase);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The ad view is made visible only after an ad has actually loaded.
                    adView.setVisibility(View.VISIBLE);
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_phrase, menu);
        searchMenuItem = menu.findItem(R.id.action_search_phrase);
        setupSearch();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void chooseFolder(HighlightPair pair) {
        MapChooseDialog dialog = new MapChooseDialog();
        dialog.setPhrase(pair);
        dialog.show(getFragmentManager(), "PhraseActivity");
    }

    /**
     * Keeps the phrase and its translation, without highlights, as a word pair in the folder.
     */
    public void addToFolder(FavoriteFolder folder, HighlightPair pair) {
        // The plain text must contain at least two lines. The first becomes a Word in the phrase's
        // language and the second a Word in the inverse language.
        String[] texts = pair.toPlainText().split("\n");
        VocabularyStore.getInstance(this).insertWordPairs(Collections.singletonList(new WordPair(
                new Word(texts[0], phrase.getLangId()), new Word(texts[1], AppHelper.invertIndex(phrase.getLangId())))), folder);
    }

    /**
     * Runs on a background thread. phrases is replaced there only by a list that is fully built, as
     * filterPhrases reads it on the UI thread.
     */
    private class PhraseLoadTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = false;
            String html =
                    fetchPhraseHtml(phrase.getName(), AppHelper.getLanguageCodeFor(phrase.getLangId()),
                            AppHelper.getLanguageCodeFor(AppHelper.invertIndex(phrase.getLangId())));
            System.out.println(html);
            ArrayList<HighlightPair> loaded = new ArrayList<>();
            if (html != null) {
                // split the page into alternating phrase / translation chunks
                int textStart;
                String original, translation;
                // The page is split wherever either marker appears. Chunk 0 is the text before the
                // first marker, and after it the chunks alternate between phrase and translation.
                String phraseMarker = "</sup><span class=\"\"><span class=\"";
                String translationMarker = "<span class=\"nobold\"><span class=\"";
                String[] chunks = html.split("(" + phraseMarker + ")|(" + translationMarker + ")");
                String[] pieces;
                // Steps two at a time and needs a following chunk. With 5 chunks it reads the
                // pairs (1, 2) and (3, 4). With 4 chunks it reads only (1, 2), and chunk 3 has no
                // partner and is dropped.
                for (int i = 1; i < chunks.length - 1; i = i + 2) {
                    // The text begins after the first "\">" in the chunk. If there is none,
                    // indexOf gives -1 and the text starts at index 1.
                    textStart = chunks[i].indexOf("\">") + 2;
                    original = chunks[i].substring(textStart);
                    // Everything from the first closing triple span onward is cut off, leaving
                    // only the sentence markup.
                    pieces = original.split("</span></span></span>");
                    original = pieces[0];

                    textStart = chunks[i + 1].indexOf("\">") + 2;
                    translation = chunks[i + 1].substring(textStart);
                    pieces = translation.split("</span></span></span>");
                    translation = pieces[0];
                    // Emphasis spans become spans with a highlight background, and the other inner
                    // span boundaries are reduced to plain closing tags. Both sides get the same
                    // rewrite.
                    original = original.replaceAll("</span><span class=\"tm-p-em\">", "<span style=\"background-color: #FFFF00\">")
                                   .replaceAll("</span><span class=\"tm-p-\">", "</span>");
                    translation = translation.replaceAll("</span><span class=\"tm-p-em\">", "<span style=\"background-color: #FFFF00\">")
                                 .replaceAll("</span><span class=\"tm-p-\">", "</span>");
                    HighlightPair pair = new HighlightPair(original, translation);
                    loaded.add(pair);
                }
                // Reports success only when at least one pair was parsed. A null page or an
                // unsplittable page gives false.
                result = loaded.size() > 0;
            }
            // Assigned on the background thread. onPostExecute and filterPhrases read the new list
            // afterwards.
            phrases = loaded;
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // The progress bar is hidden whether or not anything was found.
            progressBar.setVisibility(View.GONE);
            if (result) {
                PhraseAdapter adapter = new PhraseAdapter(phrases, PhraseActivity.this);
                resultList.setAdapter(adapter);
            } else {
                AppHelper.getInstance(PhraseActivity.this).showToast(getString(R.string.nothing_found));
            }
        }
    }

    /**
     * contains is case-sensitive and matches against the stored HTML strings, so markup text can
     * also match. An empty query matches every pair. When nothing was loaded, the list is left as
     * it is.
     */
    private void filterPhrases(String text) {
        if (phrases != null && phrases.size() > 0) {
            ArrayList<HighlightPair> filtered = new ArrayList<>();
            for (HighlightPair pair : phrases) {
                if (pair.getOriginal().contains(text) || pair.getTranslation().contains(text)) {
                    filtered.add(pair);
                }
            }
            PhraseAdapter adapter = new PhraseAdapter(filtered, PhraseActivity.this);
            resultList.setAdapter(adapter);
        }
    }

    private String fetchPhraseHtml(String phrase, String sourceCode, String targetCode) {
        String htmlStr = null;
        final String urlFormat = getString(R.string.phrase_url);
        // The resource format receives the source code, the target code and the URI-encoded
        // phrase, in that order.
        String url = String.format(urlFormat, sourceCode, targetCode, Uri.encode(phrase));

        try {
            // Jsoup fetches the page, and its body element is turned into a string. An empty
            // result is turned into null so callers have a single "no page" value to check.
            htmlStr = org.jsoup.Jsoup.connect(url).get().body().toString();
            if (htmlStr.length() <= 0) {
                htmlStr = null;
            }
        } catch (Exception ex) {
            System.out.println(ex.toString());
            // This method runs on the task's background thread, so the toast is posted to the UI
            // thread. Any failure returns null.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppHelper.getInstance(PhraseActivity.this).showToast(getString(R.string.no_internet_connection));
                }
            });
        }

        return htmlStr;
    }
}
