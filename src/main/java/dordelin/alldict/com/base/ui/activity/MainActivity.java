package dordelin.alldict.com.base.ui.activity;

import app.database.VocabularyStore;
import app.database.WordDatabase;
import app.list.AdItem;
import app.list.ListItem;
import app.model.FavoriteFolder;
import app.model.Label;
import app.model.NavigationStack;
import app.ui.adapter.WordListAdapter;
import app.ui.adapter.WordSuggestAdapter;

import dordelin.alldict.arhi.R;
import dordelin.alldict.com.base.util.AppHelper;
import dordelin.alldict.com.base.util.AppSettings;
import dordelin.alldict.com.base.util.CustomAutoCompleteTextView;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The dictionary: a search box in the current language, the looked-up term with its translations,
 * and back through the terms shown before.
 */
public class MainActivity extends AppCompatActivity {

    private CustomAutoCompleteTextView searchBox;
    private Button languageButton;
    private RecyclerView wordList;
    private WordListAdapter adapter;
    private NavigationStack navigationStack = new NavigationStack();

    /**
     * WordSuggestAdapter never narrows its list, so every change of the text gets a new one.
     */
    private void updateSuggestions(String text) {
        searchBox.setAdapter(new WordSuggestAdapter(this, WordDatabase.getInstance(this)
                .searchWords(text, AppHelper.getInstance(this).getLanguageId()), false));
    }

    private void updateLanguage() {
        languageButton.setText(AppHelper.getLanguageName(this, AppHelper.getInstance(this).getLanguageId()));
    }

    private void lookUp(String name, int langId) {
        Label term = WordDatabase.getInstance(this).findWord(name, langId);
        if (term.getId() == -1) {
            AppHelper.getInstance(this).showToast(getString(R.string.nothing_found));
        } else {
            showTerm(term);
        }
    }

    public void showTerm(Label term) {
        List<ListItem> items = WordDatabase.getInstance(this).getTranslationItems(term);
        if (items == null) {
            AppHelper.getInstance(this).showToast(getString(R.string.nothing_found));
            return;
        }
        if (!AppSettings.getInstance(this).isPaid()) {
            items.add(new AdItem());
        }
        VocabularyStore.getInstance(this).recordHistory(term);
        navigationStack.push(items);
        adapter.setItems(items);
        wordList.scrollToPosition(0);
        searchBox.dismissDropDown();
        AppHelper.hideKeyboard(this, searchBox);
        invalidateOptionsMenu();
    }

    /**
     * "exercises" comes from the study reminder, "name" and "langId" from the history and the
     * word details.
     */
    private void handleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        if (extras.containsKey("exercises")) {
            FavoriteFolder folder = VocabularyStore.getInstance(this).getLatestFavorite();
            Intent exercises = new Intent(this, FavoriteViewActivity.class);
            exercises.putExtra("id", folder.getId());
            exercises.putExtra("name", folder.getName());
            exercises.putExtra("color", folder.getColor());
            exercises.putExtra("image", folder.getImage());
            exercises.putExtra("exercises", extras.getString("exercises"));
            startActivity(exercises);
        } else if (extras.containsKey("name")) {
            lookUp(extras.getString("name"), extras.getInt("langId"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbarMain);
        setSupportActionBar(myToolbar);

        wordList = (RecyclerView) findViewById(R.id.rvWordList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        wordList.setLayoutManager(linearLayoutManager);
        // PhraseViewHolder calls showTerm only when its context is this activity.
        adapter = new WordListAdapter(new ArrayList<ListItem>(), this);
        wordList.setAdapter(adapter);

        languageButton = (Button) findViewById(R.id.btnToggleLanguage);
        updateLanguage();
        languageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.getInstance(MainActivity.this).toggleLanguage();
                updateLanguage();
                updateSuggestions(searchBox.getText().toString());
            }
        });

        searchBox = (CustomAutoCompleteTextView) findViewById(R.id.etSearch);
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Runs before the box filters in afterTextChanged, so the filter sees the new list.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSuggestions(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showTerm((Label) parent.getItemAtPosition(position));
            }
        });
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    lookUp(v.getText().toString(), AppHelper.getInstance(MainActivity.this).getLanguageId());
                    return true;
                }
                return false;
            }
        });

        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // The first term shown stays at the bottom of the stack, so back from it leaves.
        List<ListItem> previous = navigationStack.pop();
        if (previous != null) {
            adapter.setItems(previous);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_add_to_folder).setVisible(navigationStack.getDepth() > 0);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_add_to_folder) {
            Label term = navigationStack.peekEntry();
            Intent intent = new Intent(this, AddFavActivity.class);
            intent.putExtra("id", term.getId());
            intent.putExtra("name", term.getName());
            intent.putExtra("langId", term.getLangId());
            intent.putExtra("transcription", term.getTranscription());
            startActivity(intent);
            return true;
        }
        if (id == R.id.action_history) {
            startActivity(new Intent(this, HistoryActivity.class));
            return true;
        }
        if (id == R.id.action_favorites) {
            startActivity(new Intent(this, FavoriteActivity.class));
            return true;
        }
        if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        if (id == R.id.action_more_dict) {
            startActivity(new Intent(this, MoreDictActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
