/*
 * Lists the favourite folders and lets the user pick one as the target of an add, copy, move or
 * phrase save, which the hosting activity then carries out. onCreateDialog builds the view and the
 * click handlers. onStart loads the folders from VocabularyStore into a fresh adapter each time
 * the dialog starts, so returning from the new-folder screen reloads the list. Callers set the
 * mode, word list and phrase before the pick, because onMapChosen reads them only at that point.
 * Each pick stamps the folder's date in the store, notifies the host according to its type and
 * dismisses the dialog.
 */
package app.favorites.dialog;

import app.ui.adapter.MapChooseAdapter;
import app.model.HighlightPair;
import app.model.Word;

import app.model.FavoriteFolder;

import dordelin.alldict.arhi.R;
import dordelin.alldict.com.base.ui.activity.AddFavActivity;
import dordelin.alldict.com.base.ui.activity.FavoriteViewActivity;
import dordelin.alldict.com.base.ui.activity.LocalWordDetailActivity;
import dordelin.alldict.com.base.ui.activity.NewFavoriteActivity;
import dordelin.alldict.com.base.ui.activity.PhraseActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import app.database.VocabularyStore;

import java.util.List;

public class MapChooseDialog extends DialogFragment {

    /**
     * Chooses between copyToFolder and moveToFolder on FavoriteViewActivity, and between copyTo
     * and moveTo on LocalWordDetailActivity. Other hosts ignore it.
     */
    public enum TransferMode { COPY, MOVE }

    private ListView mapList;
    private MapChooseAdapter mapAdapter;
    private TransferMode mode;
    /**
     * These words go to FavoriteViewActivity on a copy or move and are not read for other hosts.
     */
    private List<Word> favorites;
    private HighlightPair phrase;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View root = inflater.inflate(R.layout.map_choose_dialog, null, false);

        mapList = (ListView) root.findViewById(R.id.lvMapChooseList);
        Button btnAddMap = root.findViewById(R.id.btnAddNewMap);
        btnAddMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent favIntent = new Intent(getActivity(), NewFavoriteActivity.class);
                startActivity(favIntent);
            }
        });
        mapList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // mapAdapter comes from onStart, so the position indexes the list loaded at the
                // latest start.
                FavoriteFolder folder = mapAdapter.getItem(position);
                // The folder's date is updated before the host acts, whatever the host type.
                VocabularyStore.getInstance(getActivity()).updateFavoriteDate(folder);
                onMapChosen(folder);
            }
        });
        builder.setView(root);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        List<FavoriteFolder> result = VocabularyStore.getInstance(getActivity()).getFavorites();
        mapAdapter = new MapChooseAdapter(result, getActivity());
        mapList.setAdapter(mapAdapter);
    }

    public void setMode(TransferMode mode) { this.mode = mode; }

    public void setFavorites(List<Word> favorites) { this.favorites = favorites; }

    /**
     * The phrase that a PhraseActivity host keeps in the chosen folder.
     */
    public void setPhrase(HighlightPair phrase) { this.phrase = phrase; }

    private void onMapChosen(FavoriteFolder folder) {
        Activity activity = getActivity();
        if (activity instanceof AddFavActivity) {
            ((AddFavActivity) activity).setFolder(folder);
        } else if (activity instanceof FavoriteViewActivity) {
            // If no mode has been set, neither branch runs and the dialog just closes.
            if (mode == TransferMode.COPY) {
                ((FavoriteViewActivity) activity).copyToFolder(folder, favorites);
            } else if (mode == TransferMode.MOVE) {
                ((FavoriteViewActivity) activity).moveToFolder(folder, favorites);
            }
        } else if (activity instanceof LocalWordDetailActivity) {
            if (mode == TransferMode.COPY) {
                ((LocalWordDetailActivity) activity).copyTo(folder);
            } else if (mode == TransferMode.MOVE) {
                ((LocalWordDetailActivity) activity).moveTo(folder);
            }
        } else if (activity instanceof PhraseActivity) {
            ((PhraseActivity) activity).addToFolder(folder, phrase);
        }
        dismiss();
    }
}
