/*
 * Shows search history entries and supports deleting several at once through a contextual action
 * mode. A tap normally reopens MainActivity on the entry's name and language. A long press starts
 * the action mode and selects that row, after which taps toggle selection instead. Selected
 * adapter positions live in selectedPositions, which drives each row's activated state and the
 * mode's title. Deleting removes the chosen entries from the list and the store, then ends the
 * mode and asks HistoryActivity to refresh its count.
 */
package app.ui.adapter;

import dordelin.alldict.arhi.R;
import dordelin.alldict.com.base.ui.activity.HistoryActivity;
import dordelin.alldict.com.base.ui.activity.MainActivity;
import dordelin.alldict.com.base.util.AppHelper;

import app.database.VocabularyStore;
import app.model.HistoryEntry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class HistorySelectionAdapter extends RecyclerView.Adapter<HistorySelectionAdapter.HistoryItemViewHolder> implements ActionMode.Callback {

    private List<HistoryEntry> items;
    private Context context;
    /**
     * Keys are adapter positions of selected rows; a key is present only while its row is
     * selected, so size() is the selection count.
     */
    private SparseBooleanArray selectedPositions;
    /**
     * Non-null while the contextual action mode is shown; it decides whether a tap selects a row
     * or opens the entry.
     */
    private ActionMode actionMode;

    public HistorySelectionAdapter(List<HistoryEntry> items, Context context) {
        this.items = items;
        this.context = context;
        selectedPositions = new SparseBooleanArray();
    }

    @Override
    public HistoryItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.history_item, viewGroup, false);
        return new HistoryItemViewHolder(v);
    }

    class HistoryItemViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView countView;

        public HistoryItemViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.tvHistoryName);
            countView = (TextView) itemView.findViewById(R.id.tvHistoryCount);
        }
    }

    @Override
    public void onBindViewHolder(HistoryItemViewHolder holder, final int position) {

        final HistoryEntry entry = items.get(position);
        holder.titleView.setText(entry.getName());
        holder.countView.setText("(" + entry.getCount() + ")");
        // Each bind resets the activated state from selectedPositions, so a reused view never
        // keeps another row's selection look.
        holder.itemView.setActivated(selectedPositions.get(position, false));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionMode != null) {
                    selectItem(position);
                }
                else {
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtra("name", entry.getName());
                    intent.putExtra("langId", entry.getLangId());
                    context.startActivity(intent);
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (actionMode == null) {
                    actionMode = ((Activity)context).startActionMode(HistorySelectionAdapter.this);
                    selectItem(position);
                }
                // A long press while the mode is already active is consumed without changing the
                // selection.
                return true;
            }
        });
    }

    private void selectItem(int position) {
        toggleSelected(position);
        String title = getSelectedCount() + " " + context.getString(R.string.selected_count);
        actionMode.setTitle(title);
        // Unselecting the last row closes the mode; for example, toggling off the only selected
        // row brings the count from 1 to 0.
        if (selectedPositions.size() == 0) finishActionMode();
    }

    private void toggleSelected(int position) {
        if (selectedPositions.get(position, false)) {
            selectedPositions.delete(position);
        }
        else selectedPositions.put(position, true);
        // Only this row is rebound, which updates its activated state.
        notifyItemChanged(position);
    }

    private void clearSelection() {
        selectedPositions.clear();
        notifyDataSetChanged();
    }

    private int getSelectedCount() {
        return selectedPositions.size();
    }

    private List<Integer> getSelectedPositions() {
        List<Integer> positions = new ArrayList<>(selectedPositions.size());
        for(int i = 0; i < selectedPositions.size(); i++){
            // SparseBooleanArray keeps its keys in ascending order, so the list comes out sorted:
            // rows 5, 1 and 3 selected give [1, 3, 5].
            positions.add(selectedPositions.keyAt(i));
        }
        return positions;
    }

    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
            clearSelection();
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.menu_local_word, menu);
        // The shared menu's copy and move actions have no meaning for history, so they are hidden.
        menu.findItem(R.id.action_move_word).setVisible(false);
        menu.findItem(R.id.action_copy_word).setVisible(false);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu needed no update.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

        if (item.getItemId() == R.id.delete_local_woord) {
            List<Integer> indexSelected = getSelectedPositions();
            if(indexSelected.size() > 0){
                List<HistoryEntry> entries = new ArrayList<>();
                // Walking from the highest index down keeps the lower indices valid while
                // removing. For [1, 3, 5] it removes 5, then 3, then 1; going upward, removing 1
                // first would shift the old 3 to index 2.
                for (int i = indexSelected.size() - 1; i >= 0; i--) {
                    int position = indexSelected.get(i);
                    entries.add(items.get(position));
                    // position is a primitive int, so this calls remove(int) by index, not removal
                    // of an equal Integer object.
                    items.remove(position);
                }
                VocabularyStore.getInstance(context).deleteHistories(entries);
                finishActionMode();
                AppHelper.getInstance(context).showToast(context.getString(R.string.deleted));
                ((HistoryActivity)context).updateItemCount();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs whenever the mode ends, including through the back or done button, so the selection
        // is cleared on those paths too.
        actionMode = null;
        clearSelection();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
