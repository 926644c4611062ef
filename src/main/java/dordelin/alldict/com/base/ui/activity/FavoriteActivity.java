package dordelin.alldict.com.base.ui.activity;

import app.database.VocabularyStore;
import app.ui.adapter.FavoriteAdapter;
import app.ui.adapter.FavoriteDropdownAdapter;

import dordelin.alldict.arhi.R;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The folder grid, with a search over the saved words and a button that creates a folder.
 */
public class FavoriteActivity extends AppCompatActivity {

    private FavoriteAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);

        adapter = new FavoriteAdapter(this, VocabularyStore.getInstance(this).getFavorites());
        ((GridView) findViewById(R.id.gvFavorites)).setAdapter(adapter);

        findViewById(R.id.fabAddFavorite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(FavoriteActivity.this, NewFavoriteActivity.class), 102);
            }
        });

        final AutoCompleteTextView searchInput = (AutoCompleteTextView) findViewById(R.id.actvSearchFav);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // The dropdown's filter returns its list as given, so the matches are looked up here,
            // before the text field runs that filter.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchInput.setAdapter(new FavoriteDropdownAdapter(FavoriteActivity.this,
                        VocabularyStore.getInstance(FavoriteActivity.this).searchWords(s.toString())));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Folders and their word counts may have changed in the screens started for 102.
        if (requestCode == 102) {
            adapter.setItems(VocabularyStore.getInstance(this).getFavorites());
        }
    }
}
