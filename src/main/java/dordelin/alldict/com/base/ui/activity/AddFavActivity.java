/*
 * Screen for adding a word with its chosen translations to the exercise list. The word comes from
 * the launching intent's extras. loadItems builds a list that starts with a CategoryItem header
 * for the word and the latest favorite folder, then Word translations from the database. If the
 * database has no translations, they are fetched on a background thread. Index 1 onward is treated
 * as Words everywhere. The add action saves the whole list only when at least one translation is
 * flagged.
 */
package dordelin.alldict.com.base.ui.activity;

import app.database.VocabularyStore;
import app.database.WordDatabase;
import app.list.CategoryItem;
import app.list.ListItem;
import app.model.FavoriteFolder;
import app.model.Word;
import app.ui.adapter.SectionWordAdapter;

import dordelin.alldict.arhi.R;
import dordelin.alldict.com.base.util.AppHelper;
import dordelin.alldict.com.base.util.TranslationFetcher;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class AddFavActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private SectionWordAdapter adapter;
    /**
     * Index 0 is always the CategoryItem header; every entry from index 1 is cast to Word.
     */
    private ArrayList<ListItem> items;
    /**
     * Built from the extras in onCreate before loadItems runs.
     */
    private Word word;

    private void loadItems(){
        FavoriteFolder favorite = VocabularyStore.getInstance(this).getLatestFavorite();
        items = new ArrayList<ListItem>();
        items.add(new CategoryItem(word, favorite));
        WordDatabase.getInstance(this).fillTranslations(items);
        // A size above 1 means at least one translation followed the header.
        if(items.size() > 1){
            adapter = new SectionWordAdapter(items, this);
            recyclerView.setAdapter(adapter);
        } else {
            // No stored translations: fetch them in the background
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // The fetcher fills the same list on the worker thread, and the adapter is
                        // built and attached only afterwards, on the UI thread. A failure is only
                        // printed, and the adapter shows the header alone.
                        TranslationFetcher.addTranslations(AddFavActivity.this, word, items);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter = new SectionWordAdapter(items, AddFavActivity.this);
                            recyclerView.setAdapter(adapter);
                        }
                    });
                }
            }
            ).start();
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_fav);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            int id = extras.getInt("id");
            String name = extras.getString("name");
            int langId = extras.getInt("langId");
            String transcription = extras.getString("transcription");
            word = new Word(id, name, langId, null);
            // The word starts checked.
            word.setTranscription(transcription);
            word.setChecked(true);
        }

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar_add_fav);
        setSupportActionBar(myToolbar);
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        recyclerView = (RecyclerView) findViewById(R.id.lvAddFav);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(llm);
        loadItems();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_add_fav, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId() == R.id.action_add_fav)
		{
			boolean checked = false;
			for(int i=1; i<items.size();i++){
				// isSelected is the flag that setAllChecked writes, and one flagged translation is
				// enough to save. Example: header plus three translations with only the second
				// flagged is saved.
				if(((Word)items.get(i)).isSelected()){
					checked = true;
					break;
				}
			}

			// With nothing flagged, the menu item is consumed, but the screen stays open and shows
			// no message.
			if(checked){
				VocabularyStore.getInstance(this).insertExerciseGroup(items);
				AppHelper.getInstance(this).showToast(getString(R.string.added));

				finish();
			}

			return true;

		}  else if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}


    public void addTranslation(String text){
        // The text is inserted at index 1, just after the header, with the language of the current
        // first translation. With no translations yet, the text is dropped.
        if(items.size() > 1){
            Word firstTranslation = (Word)items.get(1);
            items.add(1, new Word(text, firstTranslation.getLangId()));
            adapter.notifyDataSetChanged();
        }
    }

    public void setColor(String color){
        // Needs the adapter that loadItems attaches, so this must only run after loading has
        // finished.
        adapter.setLabelColor(color);
    }

    public void setFolder(FavoriteFolder favorite){
        adapter.setFolder(favorite);
    }

    public void setAllChecked(boolean checked){
        // Starts at 1 to skip the header.
        for(int i=1; i<items.size(); i++){
            Word item = (Word)items.get(i);
            item.setSelected(checked);
        }
        adapter.notifyDataSetChanged();
    }
}
