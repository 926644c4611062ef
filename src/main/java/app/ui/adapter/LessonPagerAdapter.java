/*
 * Builds one swipeable card for each lesson of a single favourite folder, for use in a ViewPager.
 * Each card shows a "lesson n/total" title, a localized description of the lesson type, a row of
 * type icons, a start button and an on/off checkbox. instantiateItem inflates the card and records
 * the pager container, which createIconView later uses as its inflation parent; it then fills the
 * icon row through addTypeIcons. The start button asks VocabularyStore whether there are enough
 * words, and enough audio words in listen modes, before opening PlayerActivity or LearnActivity
 * with the folder's id, image, colour and name. Toggling the checkbox writes the lesson's learn
 * flag straight back to the store.
 */
package app.ui.adapter;

import dordelin.alldict.arhi.R;
import dordelin.alldict.com.base.ui.activity.FavoriteViewActivity;
import dordelin.alldict.com.base.ui.activity.LearnActivity;
import dordelin.alldict.com.base.ui.activity.PlayerActivity;
import dordelin.alldict.com.base.util.AppHelper;
import dordelin.alldict.com.base.util.WordPicker;

import app.database.VocabularyStore;
import app.model.FavoriteFolder;
import app.model.Lesson;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;
import java.util.Locale;

public class LessonPagerAdapter extends PagerAdapter {
    private final List<Lesson> lessons;
    private FavoriteFolder folder;
    private Context context;
    /**
     * Set on every instantiateItem call and used by createIconView as the parent for inflation, so
     * icons can only be built after a page has started to instantiate.
     */
    private ViewGroup container;

    public LessonPagerAdapter(Context context, List<Lesson> lessons, FavoriteFolder folder) {
        this.context = context;
        this.folder = folder;
        this.lessons = lessons;
    }

    /**
     * Inflates one round icon for the type row. The drawable is found by resource name at runtime,
     * and the icon's background, which must be a GradientDrawable, is filled with the folder's
     * colour.
     */
    private View createIconView(String icon) {
        LayoutInflater inflater = LayoutInflater.from(context);
        ImageView item = (ImageView) inflater.inflate(R.layout.type_les_item, container, false);
        ImageView iv = item.findViewById(R.id.ivLesItem);
        // getIdentifier returns 0 for an unknown name, so every name passed in must match an
        // existing drawable resource.
        Drawable drawable = ContextCompat.getDrawable(context, context.getResources().getIdentifier(icon,
                "drawable", context.getPackageName()));
        iv.setImageDrawable(drawable);
        ((GradientDrawable) iv.getBackground()).setColor(Color.parseColor(folder.getColor()));

        // Inflating with attachToRoot false gives params typed for the pager container. They are
        // replaced with LinearLayout params because the icon ends up in the llLessonType row, with
        // wrap-content size and an 8dp margin, converted to pixels, on every side.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int px = (int) AppHelper.getInstance(context).dpToPx(8f);
        lp.setMargins(px, px, px, px);
        item.setLayoutParams(lp);
        return item;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        this.container = container;
        final Lesson lesson = lessons.get(position);
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.card_view_lesson, container, false);
        TextView title = layout.findViewById(R.id.tvLessonTitle);
        TextView desc = layout.findViewById(R.id.tvLessonDesc);
        Button btn = layout.findViewById(R.id.btnLessonStart);
        LinearLayout typeIcons = layout.findViewById(R.id.llLessonType);

        CheckBox cb = layout.findViewById(R.id.cbLessonOnOff);

        addTypeIcons(lesson.getType(), typeIcons);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens on click unless the folder has enough words; the check is keyed
                // by the folder's id and colour.
                if (VocabularyStore.getInstance(context)
                        .hasEnoughWords(folder.getId(), folder.getColor())) {

                    // Listen-style lessons also need enough words with audio; without them the
                    // click is silently ignored.
                    if (WordPicker.isListenMode(lesson.getType())) {
                         if (!VocabularyStore.getInstance(context)
                                .hasEnoughAudioWords(folder.getId(), folder.getColor())) {
                            return;
                         }
                    }

                    Intent intent;
                    // Only the plain LISTEN type opens the player, started without a result. Every
                    // other type opens LearnActivity.
                    if (lesson.getType() == Lesson.LessonType.LISTEN) {
                        intent = new Intent(context, PlayerActivity.class);
                        intent.putExtra("id", folder.getId());
                        intent.putExtra("image", folder.getImage());
                        intent.putExtra("color", folder.getColor());
                        intent.putExtra("name", folder.getName());
                        context.startActivity(intent);
                    } else {
                        // LearnActivity is started for a result with request code 2 and gets the
                        // type name as the "type" extra. The context must be a
                        // FavoriteViewActivity, because it is cast to Activity and to
                        // FavoriteViewActivity to start for a result and then show an interstitial
                        // ad.
                        intent = new Intent(context, LearnActivity.class);
                        intent.putExtra("id", folder.getId());
                        intent.putExtra("image", folder.getImage());
                        intent.putExtra("color", folder.getColor());
                        intent.putExtra("name", folder.getName());
                        intent.putExtra("type", lesson.getType().toString());
                        ((Activity) context).startActivityForResult(intent, 2);
                        ((FavoriteViewActivity) context).showInterstitialAd();
                    }
                }
            }
        });

        // The stored state is applied before the listener is attached, so restoring it does not
        // write the lesson back to the store.
        cb.setChecked(lesson.isLearn());
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                lesson.setLearn(isChecked);
                VocabularyStore.getInstance(context).updateLesson(lesson);
            }
        });


        // Positions are zero-based, so the third of eight lessons reads as the lesson string
        // followed by "3/8".
        String titleStr = context.getString(R.string.lesson) + " " + (position + 1) + "/" + lessons.size();
        title.setText(titleStr);

        // The type's enum name is lowercased and looked up as a string resource, so LISTEN_WRITE
        // becomes listen_write. If no such resource exists, the raw lowercase name is shown.
        desc.setText(getLocalizedString(lesson.getType().toString().toLowerCase(Locale.ENGLISH)));

        // The card view itself is returned as the page key, which isViewFromObject and destroyItem
        // rely on.
        container.addView(layout, 0);
        return layout;
    }

    /**
     * Resolves a string resource by name in the app package. getIdentifier yields 0 for an unknown
     * name, in which case the name itself is returned.
     */
    private String getLocalizedString(String name) {
        String packageName = context.getPackageName();
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier(name, "string", packageName);
        if (resourceId == 0) {
            return name;
        } else {
            return context.getString(resourceId);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void startUpdate(ViewGroup container) {

    }

    @Override
    public int getCount() {
        // A null lesson list counts as empty, giving a pager with no pages.
        if (lessons != null) {
            return lessons.size();
        }
        return 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page matches when its view equals the key returned from instantiateItem, which is that
        // same card view.
        return view.equals(object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {

    }

    @Override
    public Parcelable saveState() {
        // No pager state is saved, so restoreState has nothing from this adapter to restore.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    /**
     * Every lesson starts with the brain icon, then gets hearing, writing or speaking icons
     * according to its type. For example, LISTEN_REPEAT yields brain, hearing and forum, and a
     * type not listed here shows only the brain icon.
     */
    private void addTypeIcons(Lesson.LessonType type, LinearLayout container) {
        container.addView(createIconView("ic_brain_24dp"));


        if (type == Lesson.LessonType.LISTEN_WRITE_TRANS) {
            container.addView(createIconView("ic_hearing_white_24dp"));
            container.addView(createIconView("ic_create_white_24dp"));
        } else if (type == Lesson.LessonType.LISTEN_WRITE) {
            container.addView(createIconView("ic_hearing_white_24dp"));
            container.addView(createIconView("ic_create_white_24dp"));
        } else if (type == Lesson.LessonType.WORD_WRITE) {
            container.addView(createIconView("ic_create_white_24dp"));
        } else if (type == Lesson.LessonType.LISTEN_REPEAT) {
            container.addView(createIconView("ic_hearing_white_24dp"));
            container.addView(createIconView("ic_forum_white_24dp"));
        } else if (type == Lesson.LessonType.LISTEN_CHOOSE) {
            container.addView(createIconView("ic_hearing_white_24dp"));
        } else if (type == Lesson.LessonType.LISTEN_CHOOSE_TRANS) {
            container.addView(createIconView("ic_hearing_white_24dp"));
        } else if (type == Lesson.LessonType.WORD_WRITE_TRANS) {
            container.addView(createIconView("ic_create_white_24dp"));
        } else if (type == Lesson.LessonType.LISTEN) {
            container.addView(createIconView("ic_hearing_white_24dp"));
        }
    }
}
