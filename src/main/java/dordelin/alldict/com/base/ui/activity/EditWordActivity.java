package dordelin.alldict.com.base.ui.activity;

import app.database.VocabularyStore;
import app.model.Theme;
import app.model.Word;
import app.ui.adapter.EditWordAdapter;

import dordelin.alldict.arhi.R;
import dordelin.alldict.com.base.util.AppHelper;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits a saved word, its description and its translations; started for result 3 with the folder
 * extras (id, name, color, image) and wordId, and returns RESULT_OK after saving.
 */
public class EditWordActivity extends AppCompatActivity {

    private Word word;
    private List<Word> oldTranslations;
    private EditWordAdapter adapter;
    private EditText wordEdit;
    private EditText descriptionEdit;
    private int favoriteId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        favoriteId = extras.getInt("id");
        word = VocabularyStore.getInstance(this).getWord(extras.getInt("wordId"));
        Theme theme = Theme.findByKey(extras.getString("color"));
        setTheme(theme.getStyleRes());
        setContentView(R.layout.activity_edit_word);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(ContextCompat.getDrawable(this, getResources().getIdentifier(extras.getString("image"), "drawable", getPackageName())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(extras.getString("name"));

        wordEdit = (EditText) findViewById(R.id.etWord);
        wordEdit.setHint(AppHelper.getLanguageName(this, word.getLangId()));
        wordEdit.setText(word.getName());
        descriptionEdit = (EditText) findViewById(R.id.etDescription);
        descriptionEdit.setText(word.getTranscription());

        // The adapter edits the word's own list; the copy tells which rows were removed.
        oldTranslations = new ArrayList<>(word.getTranslations());
        adapter = new EditWordAdapter(word.getTranslations(), theme, AppHelper.invertIndex(word.getLangId()), this);
        final RecyclerView list = (RecyclerView) findViewById(R.id.lvEditWords);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.addWord();
                list.scrollToPosition(adapter.getItemCount() - 1);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_new_word, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save_word) {
            saveWord();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Removed or emptied translations are deleted, edited ones updated and new non-empty rows
     * (id 0) stored as translations of the word in its folder.
     */
    private void saveWord() {
        VocabularyStore store = VocabularyStore.getInstance(this);
        word.setName(wordEdit.getText().toString());
        word.setTranscription(descriptionEdit.getText().toString());
        store.updateWord(word);
        List<Word> translations = adapter.getWords();
        for (Word translation : oldTranslations) {
            if (!translations.contains(translation) || translation.getName().length() == 0) {
                store.deleteWord(translation);
            }
        }
        for (Word translation : translations) {
            if (translation.getName().length() == 0) {
                continue;
            }
            if (translation.getId() == 0) {
                store.insertWordWithTranslation(translation, word.getId(), favoriteId);
            } else {
                store.updateWord(translation);
            }
        }
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
