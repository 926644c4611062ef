/*
 * Runs exercises for one favorite folder, read from the launch extras and themed by the folder's
 * color key. If the intent names an exercise type, the matching fragment is shown. Otherwise
 * random mode picks a type from the folder's lessons marked for learning, and showRandomLesson can
 * be called again for the next one. slideOutOldLesson turns the current content into an image and
 * slides it off to the left. Back, up and an empty lesson pool all finish with RESULT_OK.
 */
package dordelin.alldict.com.base.ui.activity;

import app.database.VocabularyStore;
import app.model.FavoriteFolder;
import app.model.Lesson;
import app.model.Theme;
import app.learn.listen.ListenChooseFragment;
import app.learn.listen.ListenChooseTransFragment;
import app.learn.listen.ListenRepeatFragment;
import app.learn.listen.ListenWriteFragment;
import app.learn.listen.ListenWriteTransFragment;
import app.learn.listen.WordChooseTransFragment;
import app.learn.listen.WordWriteFragment;
import app.learn.listen.WordWriteTransFragment;

import dordelin.alldict.arhi.R;
import dordelin.alldict.com.base.util.AppHelper;
import dordelin.alldict.com.base.util.AppSettings;
import dordelin.alldict.com.base.util.ColorCompat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Random;

public class LearnActivity extends AppCompatActivity {

    private FavoriteFolder folder;
    private Theme themeHelper;
    private ImageView oldLessonImage;
    private LinearLayout contentLayout;
    /**
     * Filled by the first showRandomLesson call and reused after that. Lessons are read from the
     * store only once per screen.
     */
    private ArrayList<Lesson> learnLessons;
    private AdView adView;
    /**
     * True only when the intent gave no "type". Read through isRandom().
     */
    private boolean isRandom = false;

    /**
     * Returns RESULT_OK with an empty intent whether or not any exercise was done.
     */
    private void finishWithResult() {
        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Only lessons marked for learning are kept. They are the pool for random exercises. LISTEN
     * plays in PlayerActivity and has no exercise here, so it is left out.
     */
    private void loadLessons() {
        learnLessons = new ArrayList<>();

        for (Lesson lesson : VocabularyStore.getInstance(this).getLessons(folder)) {
            if (lesson.isLearn() && lesson.getType() != Lesson.LessonType.LISTEN) {
                learnLessons.add(lesson);
            }
        }
    }

    /**
     * Replacing the fragment in the content container keeps one exercise on screen at a time.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.llLearnContant, fragment);
        ft.commit();
    }

    public boolean isRandom() {
        return isRandom;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        Bundle extras = getIntent().getExtras();
        // The launch intent must carry extras with id, name, color and image.
        folder = new FavoriteFolder(extras.getInt("id"), extras.getString("name"), extras.getString("color"), extras.getString("image"));

        // The theme comes from the folder's color key and is applied before setContentView, so the
        // layout uses it.
        themeHelper = Theme.findByKey(folder.getColor());
        setTheme(themeHelper.getStyleRes());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(AppHelper.getThemeColor(this, R.attr.colorPrimary));
            getWindow().setStatusBarColor(AppHelper.getThemeColor(this, R.attr.colorPrimaryDark));
        }

        setContentView(R.layout.activity_learn);
        if (!AppSettings.getInstance(this).isPaid()) {
            adView = (AdView) findViewById(R.id.adViewLearn);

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

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbarLearn);
        setSupportActionBar(myToolbar);
        myToolbar.setLogo(R.drawable.ic_school_white_36dp);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The title is cleared, so the toolbar shows the logo without text.
            getSupportActionBar().setTitle((CharSequence) null);
        }

        oldLessonImage = (ImageView) findViewById(R.id.ivOldLes);
        contentLayout = (LinearLayout) findViewById(R.id.llLearnContant);

        findViewById(R.id.rlLearnAllContent).setBackgroundColor(themeHelper.getBackgroundColor());

        // Without a given exercise type, a random one is picked
        if (extras.containsKey("type")) {
            // The "type" string must match a LessonType constant name exactly. valueOf throws on
            // anything else.
            showLearnFragment(Lesson.LessonType.valueOf(extras.getString("type")));
        } else {
            isRandom = true;
            showRandomLesson();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_lesson, menu);
        if (!AppSettings.getInstance(this).isAutoPlay())
            menu.findItem(R.id.action_auto_play).setIcon(R.drawable.ic_volume_off);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finishWithResult();
            return true;
        }

        if (id == R.id.action_auto_play) {
            String message = getString(R.string.automatically_play_foreign_words);
            if (AppSettings.getInstance(this).isAutoPlay()) {
                AppSettings.getInstance(this).setAutoPlay(false);
                item.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_volume_off));
            } else {
                AppSettings.getInstance(this).setAutoPlay(true);
                item.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_volume_up));
            }
            AppHelper.getInstance(this).showToast(message);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    /**
     * Picks uniformly from the pool. With 4 eligible lessons each has a 1 in 4 chance, and two
     * lessons of the same type give that type 2 in 4.
     */
    public void showRandomLesson() {
        if (learnLessons == null) {
            loadLessons();
        }

        // With no lesson marked for learning there is nothing to show, so the screen closes.
        if (learnLessons.isEmpty()) {
            finishWithResult();
            return;
        }
        Random r = new Random();
        int index = r.nextInt(learnLessons.size());

        Lesson lesson = learnLessons.get(index);

        showLearnFragment(lesson.getType());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that no view handles hides the soft keyboard. Returning true marks the event as
        // consumed.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return true;
    }

    public FavoriteFolder getFolder() {
        return folder;
    }

    public Theme getThemeHelper() {
        return themeHelper;
    }

    /**
     * Returns null while the view has no width yet, which leaves the image empty. Height is not
     * checked. The bitmap is filled white first, so transparent parts of the view come out white.
     */
    private Bitmap captureView(View v, int width, int height) {
        if (width == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int fillColor = ColorCompat.getColorCompat(this, R.color.theme_white);
        canvas.drawColor(fillColor);
        // The view is laid out at the origin with the given size, so its drawing starts at the
        // bitmap's top-left corner.
        v.layout(0, 0, width, height);
        v.draw(canvas);
        return bitmap;
    }

    public void slideOutOldLesson() {
        // Captures what the content shows at the moment of the call.
        oldLessonImage.setImageBitmap(captureView(contentLayout, contentLayout.getWidth(), contentLayout.getHeight()));
        // Slides from x 0 to minus the content width over 300 ms; for a 1080-pixel-wide layout
        // that is 0 to -1080. fillAfter keeps the image at the end position instead of snapping
        // back.
        TranslateAnimation move = new TranslateAnimation(
                Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, -contentLayout.getWidth(),
                Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, 0f);
        move.setFillAfter(true);
        move.setDuration(300);
        oldLessonImage.startAnimation(move);
    }

    /**
     * Each LessonType with an exercise maps to one fragment. A type with no branch, such as
     * LISTEN, replaces nothing and leaves the current content.
     */
    private void showLearnFragment(Lesson.LessonType type) {
        if (type == Lesson.LessonType.LISTEN_WRITE_TRANS) {
            showFragment(new ListenWriteTransFragment());
        } else if (type == Lesson.LessonType.LISTEN_WRITE) {
            showFragment(new ListenWriteFragment());
        } else if (type == Lesson.LessonType.WORD_WRITE) {
            showFragment(new WordWriteFragment());
        } else if (type == Lesson.LessonType.LISTEN_REPEAT) {
            showFragment(new ListenRepeatFragment());
        } else if (type == Lesson.LessonType.LISTEN_CHOOSE) {
            showFragment(new ListenChooseFragment());
        } else if (type == Lesson.LessonType.LISTEN_CHOOSE_TRANS) {
            showFragment(new ListenChooseTransFragment());
        } else if (type == Lesson.LessonType.WORD_CHOOSE_TRANS) {
            showFragment(new WordChooseTransFragment());
        } else if (type == Lesson.LessonType.WORD_WRITE_TRANS) {
            showFragment(new WordWriteTransFragment());
        }
    }


}
