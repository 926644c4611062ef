/*
 * Shows one stored word and its translations as a list styled by its folder's theme, and lets the
 * user delete, move, copy or edit that word. onCreate rebuilds the folder from the launching
 * intent's extras, loads the word by id from VocabularyStore, applies the theme before inflating
 * the layout, then fills the list through populateAdapter. Each change path sets RESULT_OK so the
 * launching screen can tell that something changed. Editing goes out to EditWordActivity and comes
 * back through onActivityResult, which reloads the word and rebuilds the list.
 */
package dordelin.alldict.com.base.ui.activity;

import app.ui.adapter.MainListAdapter;
import app.database.VocabularyStore;
import app.list.EntryItem;
import app.list.ListItem;
import app.list.TextItem;
import app.model.FavoriteFolder;
import app.model.Theme;
import app.model.Word;
import app.favorites.dialog.MapChooseDialog;

import dordelin.alldict.arhi.R;
import dordelin.alldict.com.base.util.AppHelper;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class LocalWordDetailActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private Word localWord;
    private FavoriteFolder category;
    private MainListAdapter adapter;


    /**
     * Resolves the attribute against the theme now in force, so it must run after setTheme; with
     * resolveRefs true, data holds the final colour value.
     */
    private int resolveThemeColor(int attr) {
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue.data;
    }

    private void populateAdapter() {
        // Rows run in a fixed order: the word's own entry, a header tinted with the folder colour,
        // then one row per translation. A new adapter replaces the old one on each call.
        ArrayList<ListItem> items = new ArrayList<>();
        items.add(new EntryItem(this.localWord));
        items.add(new TextItem(getResources().getString(R.string.translations), this.category.getColor()));
        for (Word word : this.localWord.getTranslations()) {
            items.add(word);
        }
        adapter = new MainListAdapter(items, this, this.category);
        recyclerView.setAdapter(adapter);
    }

    public void moveTo(FavoriteFolder folder) {
        // The store takes a list, so the single word is wrapped in one before the move.
        ArrayList<Word> words = new ArrayList<>();
        words.add(this.localWord);
        VocabularyStore.getInstance(this).moveWordsToFavorite(words, folder);
        // Only the word itself is passed, here and in copyTo; its translations go with it.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    public void copyTo(FavoriteFolder folder) {
        // Same flow as moveTo, but the word is inserted into the chosen folder rather than moved
        // there.
        ArrayList<Word> words = new ArrayList<>();
        words.add(this.localWord);
        VocabularyStore.getInstance(this).insertWordsInBackground(words, folder);
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3: returning from EditWordActivity
        if (requestCode == 3 && resultCode == RESULT_OK) {
            // The word is fetched again by id so the list shows what the edit screen wrote. The
            // result is set here because this screen stays open.
            this.localWord = VocabularyStore.getInstance(this).getWord(this.localWord.getId());
            populateAdapter();
            setResult(RESULT_OK, new Intent());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        Bundle extras = getIntent().getExtras();
        // Without extras the activity finishes before any layout is set, leaving every field null.
        if (extras != null) {
            this.category = new FavoriteFolder(extras.getInt("id"), extras.getString("name"), extras.getString("color"), extras.getString("image"));
            // getInt gives 0 when the key is absent.
            int wordId = extras.getInt("wordId");
            this.localWord = VocabularyStore.getInstance(this).getWord(wordId);
            // The theme must be set before setContentView and before resolveThemeColor, or neither
            // the views nor the bar colours pick up the folder style.
            setTheme(Theme.findByKey(this.category.getColor()).getStyleRes());
            // The window bar colour setters exist only from API 21 (Lollipop) onward.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(resolveThemeColor(R.attr.colorPrimary));
                getWindow().setStatusBarColor(resolveThemeColor(R.attr.colorPrimaryDark));
            }
            setContentView(R.layout.activity_local_word_detail);
            setSupportActionBar((Toolbar) findViewById(R.id.toolbarLWDetail));
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                // A null title leaves the toolbar showing only the up arrow and menu.
                getSupportActionBar().setTitle(null);
            }
            this.recyclerView = (RecyclerView) findViewById(R.id.lvLWDetails);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
            this.recyclerView.setLayoutManager(linearLayoutManager);
            populateAdapter();
            return;
        }
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_lw_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        if (itemId == R.id.action_delete_lw_details) {
            VocabularyStore.getInstance(this).deleteWord(this.localWord);
            AppHelper.getInstance(this).showToast(getString(R.string.deleted));
            setResult(RESULT_OK, new Intent());
            finish();
        } else if (itemId == R.id.action_move_word) {
            // Only the mode is set before showing; no word or folder is handed to the dialog here.
            MapChooseDialog dialog = new MapChooseDialog();
            dialog.setMode(MapChooseDialog.TransferMode.MOVE);
            dialog.show(getFragmentManager(), "map_choose");
        } else if (itemId == R.id.action_edit_word) {
            // These are the same extra keys onCreate reads, so the edit screen gets the folder and
            // word id in the same form; 3 is the request code onActivityResult checks.
            Intent intent = new Intent(this, EditWordActivity.class);
            intent.putExtra("id", this.category.getId());
            intent.putExtra("image", this.category.getImage());
            intent.putExtra("color", this.category.getColor());
            intent.putExtra("name", this.category.getName());
            intent.putExtra("wordId", this.localWord.getId());
            startActivityForResult(intent, 3);
        } else if (itemId == R.id.action_copy_word) {
            MapChooseDialog dialog = new MapChooseDialog();
            dialog.setMode(MapChooseDialog.TransferMode.COPY);
            dialog.show(getFragmentManager(), "map_choose");
        }
        // Every handled item except home still falls through to the superclass, and its return
        // value is passed back.
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Sets and saves the word's label colour; it assumes populateAdapter has already created the
     * adapter.
     */
    public void setColor(String color) {
        // Marking the result tells the caller that the label colour changed.
        this.adapter.setLabelColor(color);
        setResult(RESULT_OK, new Intent());
    }


}
