/*
 * Creates or edits a favorite folder made of a name, a color string and a drawable name. onCreate
 * starts from a default folder, or from the id, name, color and image in the extras when an
 * "image" extra is present, which also turns on edit mode. Two pager tabs, a color grid and an
 * image grid, receive the starting color and image as arguments. applyColor and applyImage update
 * the folder and its preview views, and each forwards the choice to the other tab's fragment. Save
 * inserts the folder, or updates it in edit mode, through VocabularyStore; delete works only in
 * edit mode; save, delete and up navigation all end through exitWithResult.
 */
package dordelin.alldict.com.base.ui.activity;

import app.ui.adapter.TabPagerAdapter;
import app.model.FavoriteFolder;
import app.database.VocabularyStore;
import app.favorites.fragment.ImageGridFragment;
import app.favorites.fragment.ColorGridFragment;

import dordelin.alldict.arhi.R;
import dordelin.alldict.com.base.util.AppHelper;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public class NewFavoriteActivity extends AppCompatActivity {

    /**
     * True only when the intent described an existing folder. It makes save update rather than
     * insert, shows the delete item and picks the edit title.
     */
    private boolean editMode = false;
    private FavoriteFolder favorite;
    private EditText nameInput;
    private View colorView;
    private ImageView imageView;
    private TextView counterView;
    private ColorGridFragment colorFragment;
    private ImageGridFragment imageFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Default folder for the create case, replaced below when the extras describe an existing
        // one.
        favorite = new FavoriteFolder("", "#0a84bc", "ic_folder_special_white_36dp");

        Bundle extras = getIntent().getExtras();
        // Only the "image" key decides edit mode. The other keys are read unchecked, so a missing
        // "id" reads as 0 and missing strings read as null.
        if (extras != null && extras.containsKey("image")) {
            favorite =
                    new FavoriteFolder(extras.getInt("id"), extras.getString("name"), extras.getString("color"), extras.getString("image"));
            editMode = true;
        }

        setContentView(R.layout.activity_new_favorite);
        colorView = findViewById(R.id.favorite_color);
        imageView = (ImageView) findViewById(R.id.favorite_image);
        counterView = (TextView) findViewById(R.id.favorite_counter);
        nameInput = (EditText) findViewById(R.id.favorite_name);

        findViewById(R.id.favorite_counter_image).setVisibility(View.VISIBLE);
        counterView.setVisibility(View.VISIBLE);
        nameInput.setText(favorite.getName());
        // These calls run before setupPager, so both fragment fields are still null and only the
        // folder and the preview views change here.
        applyColor(favorite.getColor());
        applyImage(favorite.getImage());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarNewFavorite);
        setSupportActionBar(toolbar);
        // displaying toolbar options
        if (getSupportActionBar() != null) {
            // enable go back chevron button
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // toolbar title
            if (editMode) {
                getSupportActionBar().setTitle(getString(R.string.edit_map));
            } else {
                getSupportActionBar().setTitle(getString(R.string.new_map));
            }
        }

        // tabs with color and image chooser
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpagerNewFav);
        // Without a pager the fragments are never created, and applyColor and applyImage then skip
        // forwarding the choice.
        if (viewPager != null) {
            setupPager(viewPager);
        }
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabsNewFav);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_new_favorite, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_save_fav) {
            // An empty name makes save do nothing, but the event is still consumed, so the screen
            // stays open for the user to type one.
            String name = nameInput.getText().toString();
            if (name.length() > 0) {
                favorite.setName(name);
                if (editMode) {
                    VocabularyStore.getInstance(this).updateFavorite(favorite);
                } else {
                    VocabularyStore.getInstance(this).insertFavorite(favorite);
                }
                // The keyboard is hidden before finishing so it does not stay up over the screen
                // that comes back.
                AppHelper.hideKeyboard(this, nameInput);
                exitWithResult();
            }
            return true;
        } else {
            // Outside edit mode delete does nothing; onPrepareOptionsMenu makes the item visible
            // only in edit mode.
            if (id == R.id.action_delete_fav) {
                if (editMode) {
                    VocabularyStore.getInstance(this).deleteFavorite(favorite.getId());
                    exitWithResult();
                }
                return true;
            } else {
                if (id == android.R.id.home) {
                    exitWithResult();
                    return true;
                } else {
                    return super.onOptionsItemSelected(item);
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (editMode) {
            menu.findItem(R.id.action_delete_fav).setVisible(true);
        }
        return true;
    }

    /**
     * The color must be a string that Color.parseColor accepts, such as the default "#0a84bc", or
     * it throws IllegalArgumentException. The color view's background must be a GradientDrawable
     * for the cast to work.
     */
    public void applyColor(String color) {
        favorite.setColor(color);
        ((GradientDrawable) colorView.getBackground()).setColor(Color.parseColor(color));
        if (imageFragment != null) {
            imageFragment.setColorName(color);
        }
    }

    /**
     * The image is a drawable resource name resolved at run time in this package. An unknown name
     * gives identifier 0, which is not a valid drawable.
     */
    public void applyImage(String image) {
        favorite.setImage(image);
        Drawable drawable = androidx.core.content.ContextCompat.getDrawable(this, this.getResources().getIdentifier(
                image, "drawable", this.getPackageName()));
        imageView.setImageDrawable(drawable);
        if (colorFragment != null) {
            colorFragment.setImageName(image);
        }
    }

    /**
     * Both fragments share one argument Bundle that holds the folder's starting image and color.
     */
    private void setupPager(ViewPager viewPager) {
        Bundle args = new Bundle();
        args.putString("image", favorite.getImage());
        args.putString("color", favorite.getColor());
        colorFragment = new ColorGridFragment();
        imageFragment = new ImageGridFragment();
        colorFragment.setArguments(args);
        imageFragment.setArguments(args);
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(colorFragment, getString(R.string.color));
        adapter.addFragment(imageFragment, getString(R.string.image));
        viewPager.setAdapter(adapter);
    }

    private void exitWithResult() {
        // Result code 102 with an empty intent is the one result this screen sets, on every route
        // through here.
        setResult(102, new Intent());
        finish();
    }
}
