/*
 * Adds several word pairs at once to the favorite folder described by the intent extras. The
 * folder's color selects a Theme, which is applied before the layout is inflated and also colors
 * the window bars. The list starts with six blank rows in the direction stored in AppSettings. The
 * floating button appends rows through the adapter. The swap button flips the direction, swaps the
 * labels, rebuilds the rows with each pair's halves exchanged and stores the new direction. Saving
 * keeps only pairs whose two words are both non-empty and inserts them into the folder.
 */
package dordelin.alldict.com.base.ui.activity;

import app.ui.adapter.NewWordAdapter;
import app.database.VocabularyStore;
import app.model.FavoriteFolder;
import app.model.Theme;
import app.model.Word;
import app.model.WordPair;

import dordelin.alldict.arhi.R;
import dordelin.alldict.com.base.util.AppHelper;
import dordelin.alldict.com.base.util.AppSettings;
import dordelin.alldict.com.base.util.ColorCompat;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class NewWordActivity extends AppCompatActivity {

    /**
     * Built from the intent extras. onCreate needs them, because it reads this folder's color
     * right afterwards with no check.
     */
    private FavoriteFolder favorite;
    private RecyclerView wordList;
    private TextView lang1View, lang2View;
    private ImageButton swapButton;
    private NewWordAdapter adapter;
    private Theme theme;
    /**
     * Direction index, 0 or 1 as toggleDirection sets it. The second column's language is
     * AppHelper.invertIndex of it.
     */
    private int languageId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            favorite =
                    new FavoriteFolder(extras.getInt("id"), extras.getString("name"), extras.getString("color"), extras.getString("image"));
        }
        languageId = AppSettings.getInstance(NewWordActivity.this).getNewWordDirection();

        theme = Theme.findByKey(favorite.getColor());
        // setTheme must come before setContentView so that the inflated views and the attribute
        // lookups in resolveThemeColor use the folder's style.
        setTheme(theme.getStyleRes());

        // The Window bar color setters exist only from Lollipop (API 21), so older devices keep
        // their default bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(resolveThemeColor(R.attr.colorPrimary));
            getWindow().setStatusBarColor(resolveThemeColor(R.attr.colorPrimaryDark));
        }

        setContentView(R.layout.activity_new_word);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.addEmptyRows();
                // Scrolling to the last item brings the newly added blank rows into view.
                wordList.scrollToPosition(adapter.getItemCount() - 1);
            }
        });

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // enabling action bar app icon and behaving it as toggle button
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        findViewById(R.id.background).setBackgroundColor(theme.getBackgroundColor());

        lang1View = (TextView) findViewById(R.id.tvLang1);
        lang2View = (TextView) findViewById(R.id.tvLang2);
        swapButton = (ImageButton) findViewById(R.id.btnChangeDirection);
        swapButton.setColorFilter(ColorCompat.getColorCompat(NewWordActivity.this, R.color.theme_text_gray_dark));
        swapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation rotateImage = AnimationUtils.loadAnimation(NewWordActivity.this, R.anim.rotate);
                swapButton.startAnimation(rotateImage);
                toggleDirection();
            }
        });

        wordList = (RecyclerView) findViewById(R.id.lvNewWords);
        wordList.setBackgroundColor(theme.getBackgroundColor());
        LinearLayoutManager layoutManager = new LinearLayoutManager(NewWordActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        wordList.setLayoutManager(layoutManager);

        // The left label names the direction's first language and the right label names its
        // inverse, matching the Word languages in createBlankRows.
        lang1View.setText(AppHelper.getLanguageName(this, languageId));
        lang2View.setText(AppHelper.getLanguageName(this, AppHelper.invertIndex(languageId)));

        List<WordPair> emptyWords = createBlankRows();
        adapter = new NewWordAdapter(emptyWords, theme, NewWordActivity.this, languageId);
        wordList.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_new_word, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_save_word) {
            // After saving, the item still falls through to the superclass. If no row is complete,
            // nothing is saved and the screen stays open without any message.
            saveWords();
        } else if (id == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void swapLanguageLabels() {
        // The labels move 40 dp, converted to pixels because TranslateAnimation works in pixels.
        final float offsetInDp = 40.0f;
        float offsetPx = AppHelper.getInstance(NewWordActivity.this).dpToPx(offsetInDp);

        //Slide out
        TranslateAnimation slideOutLeft = new TranslateAnimation(0, offsetPx, 0, 0);
        slideOutLeft.setDuration(150);
        slideOutLeft.setFillAfter(true);
        lang1View.startAnimation(slideOutLeft);

        TranslateAnimation slideOutRight = new TranslateAnimation(0, -offsetPx, 0, 0);
        slideOutRight.setDuration(150);
        slideOutRight.setFillAfter(true);
        lang2View.startAnimation(slideOutRight);

        //Replace words
        String tempLang1Name = lang1View.getText().toString();
        String tempLang2Name = lang2View.getText().toString();
        lang1View.setText(tempLang2Name);
        lang2View.setText(tempLang1Name);

        //Slide in
        TranslateAnimation slideInRight = new TranslateAnimation(offsetPx, 0, 0, 0);
        slideInRight.setDuration(150);
        slideInRight.setFillAfter(true);
        lang1View.startAnimation(slideInRight);

        TranslateAnimation slideInLeft = new TranslateAnimation(-offsetPx, 0, 0, 0);
        slideInLeft.setDuration(150);
        slideInLeft.setFillAfter(true);
        lang2View.startAnimation(slideInLeft);
    }

    /**
     * In either branch each pair's first and second words trade places. For example, with
     * languageId 1, a row ("a", "b") becomes ("b", "a") and languageId becomes 0.
     */
    private void toggleDirection() {
        ArrayList<WordPair> newWords = new ArrayList<>();
        swapLanguageLabels();

        if (languageId == 1) {
            languageId = 0;
            for (WordPair pair : adapter.getWords()) {
                newWords.add(new WordPair(pair.getSecond(), pair.getFirst()));
            }
        } else {
            languageId = 1;
            for (WordPair pair : adapter.getWords()) {
                newWords.add(new WordPair(pair.getSecond(), pair.getFirst()));
            }
        }
        // The new direction is stored so the next launch opens with the same direction.
        AppSettings.getInstance(NewWordActivity.this).setNewWordDirection(languageId);
        // A fresh adapter replaces the old one. Words typed so far carry over only through the
        // swapped list built above.
        adapter = new NewWordAdapter(newWords, theme, NewWordActivity.this, languageId);
        wordList.setAdapter(adapter);
    }

    /**
     * Only complete pairs are kept. For example, with rows ("a", "b"), ("c", "") and four blank
     * rows, only ("a", "b") is inserted. The screen then finishes with RESULT_OK.
     */
    private void saveWords() {
        ArrayList<WordPair> newWords = new ArrayList<>();
        for (WordPair pair : adapter.getWords()) {
            if (pair.getFirst().getName().length() > 0 && pair.getSecond().getName().length() > 0) {
                newWords.add(pair);
            }
        }
        // With no complete pair there is no insert, no toast and no finish.
        if (newWords.size() > 0) {
            VocabularyStore.getInstance(NewWordActivity.this).insertWordPairs(newWords, favorite);
            AppHelper.getInstance(NewWordActivity.this).showToast(getString(R.string.added));
            setResult(Activity.RESULT_OK, new Intent());
            NewWordActivity.this.finish();
        }
    }

    /**
     * Six blank pairs. In each, the first Word uses languageId and the second uses its inverse, so
     * the columns match the labels.
     */
    private List<WordPair> createBlankRows() {
        ArrayList<WordPair> words = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            Word first = new Word("", languageId);
            Word second = new Word("", AppHelper.invertIndex(languageId));
            words.add(new WordPair(first, second));
        }
        return words;
    }

    /**
     * resolveAttribute with resolveRefs set to true follows references, so data holds the final
     * color from the theme set in onCreate.
     */
    private int resolveThemeColor(int resId) {
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(resId, typedValue, true);
        return typedValue.data;
    }
}
