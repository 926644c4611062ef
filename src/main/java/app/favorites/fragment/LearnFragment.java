/*
 * Shows one favourite folder's lessons as a horizontal card pager and starts a learning session
 * for the whole folder. onCreateView rebuilds the folder from its arguments, sizes the pager to
 * the screen and loads the lessons. After that, refreshCards can be called again to reload them
 * from VocabularyStore. The learn-all button opens LearnActivity only when the store reports
 * enough words and enough audio words for the folder.
 */
package app.favorites.fragment;

import app.ui.adapter.LessonPagerAdapter;

import dordelin.alldict.arhi.R;
import dordelin.alldict.com.base.ui.activity.FavoriteViewActivity;
import dordelin.alldict.com.base.ui.activity.LearnActivity;
import dordelin.alldict.com.base.util.AppSettings;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import app.model.FavoriteFolder;
import app.model.Lesson;
import app.database.VocabularyStore;

public class LearnFragment extends Fragment implements View.OnClickListener {

    private FavoriteFolder favorite;
    private ViewPager pager;

    private void setupPager(View root) {
        pager = (ViewPager) root.findViewById(R.id.pagerLearnFrag);

        // The height is replaced below by a card dimension, and only the full width is kept.
        LinearLayout.LayoutParams pagerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // One page is kept off screen on each side and clipping is turned off, so the side cards
        // that show through the padding are drawn.
        pager.setOffscreenPageLimit(1);
        pager.setClipToPadding(false);
        pager.setClipChildren(false);

        Display display = getActivity().getWindowManager().getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int pageHeight;
        // Landscape and portrait differ only in the dimension resource used for the card height.
        if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
            pageHeight = (int) getResources().getDimension(R.dimen.lesson_card_land);
            pagerParams.height = (int) getResources().getDimension(R.dimen.lesson_card_land);
            pager.setLayoutParams(pagerParams);
        } else {
            pageHeight = (int) getResources().getDimension(R.dimen.lesson_card);
            pagerParams.height = (int) getResources().getDimension(R.dimen.lesson_card);
            pager.setLayoutParams(pagerParams);
        }

        // Center one card horizontally so the neighbouring cards peek in at the sides
        pager.setPageMargin(pageHeight / 10);
        // The card width is derived from its height. For example, a 600 px card gives a 60 px page
        // margin and a 500 px page, and on a 1080 px screen the padding on each side is (1080 -
        // 500) / 2 = 290 px.
        int pageWidth = (int) (pageHeight / 1.2);
        int pagePadding = (width - pageWidth) / 2;
        pager.setPadding(pagePadding, 0, pagePadding, 0);

        refreshCards();
    }

    public void refreshCards() {
        // If this is called before onCreateView, the pager is still null and nothing loads.
        if (pager != null) {
            List<Lesson> lessons = VocabularyStore.getInstance(getActivity()).getLessons(favorite);
            LessonPagerAdapter pagerAdapter = new LessonPagerAdapter(getActivity(), lessons, favorite);
            pager.setAdapter(pagerAdapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            favorite = new FavoriteFolder(args.getInt("id"), args.getString("name"),
                    args.getString("color"), args.getString("image"));
        }

        View root = inflater.inflate(R.layout.fragment_learn_view, container, false);
        setupPager(root);

        Button learnBtn = (Button) root.findViewById(R.id.btnLearnAll);
        learnBtn.setOnClickListener(this);

        AppSettings.getInstance(getActivity()).showNativeLangDialog(favorite.getColor());

        return root;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLearnAll:
                // Both store checks must pass, otherwise the tap does nothing.
                if (VocabularyStore.getInstance(getActivity()).hasEnoughWords(favorite.getId(), favorite.getColor()) &&
                        VocabularyStore.getInstance(getActivity()).hasEnoughAudioWords(favorite.getId(), favorite.getColor())) {
                    Intent intent = new Intent(getActivity(), LearnActivity.class);
                    // The four extras mirror the folder's fields and use the same keys that
                    // onCreateView reads from its arguments.
                    intent.putExtra("id", favorite.getId());
                    intent.putExtra("image", favorite.getImage());
                    intent.putExtra("color", favorite.getColor());
                    intent.putExtra("name", favorite.getName());
                    // Started from the activity, like the lesson cards, so request code 2 reaches
                    // FavoriteViewActivity, which reloads the word list.
                    getActivity().startActivityForResult(intent, 2);
                    ((FavoriteViewActivity)getActivity()).showInterstitialAd();
                }
                break;
        }
    }
}
