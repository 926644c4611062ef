/*
 * Shows a dialog with a grid of colours plus a reset button, and hands the chosen colour name back
 * to the activity that hosts it. onCreateDialog inflates the layout and keeps the grid, and
 * onStart, which runs after it, fills the grid with an adapter whose selection callback calls
 * pickColor. pickColor forwards the name to an AddFavActivity or LocalWordDetailActivity host and
 * then closes the dialog.
 */
package app.favorites.dialog;

import app.ui.adapter.ColorBaseAdapter;

import dordelin.alldict.arhi.R;
import dordelin.alldict.com.base.ui.activity.AddFavActivity;
import dordelin.alldict.com.base.ui.activity.LocalWordDetailActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

public class ColorChooseDialog extends DialogFragment {

    private GridView colorGrid;

    @Override
    public void onStart() {
        super.onStart();
        // The adapter is rebuilt on each start, and its onColorSelected override routes every grid
        // tap to pickColor.
        ColorBaseAdapter adapter = new ColorBaseAdapter(getActivity()) {
            @Override
            public void onColorSelected(String name) {
                pickColor(name);
            }
        };
        colorGrid.setAdapter(adapter);
    }
    private void pickColor(String name) {
        FragmentActivity activity = getActivity();
        // A host of any other type gets no colour, but the dialog still closes.
        if (activity instanceof AddFavActivity) {
            ((AddFavActivity) activity).setColor(name);
        } else if (activity instanceof LocalWordDetailActivity) {
            ((LocalWordDetailActivity) activity).setColor(name);
        }
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View root = getActivity().getLayoutInflater().inflate(R.layout.dialog_color_choose, null, false);
            colorGrid = root.findViewById(R.id.gvColors);
            Button btnReset = root.findViewById(R.id.btnDeleteColor);
            btnReset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reset passes null as the colour name and follows the same path as a grid
                    // pick.
                    pickColor(null);
                }
            });
            builder.setView(root);
            return builder.create();
        } else {
            // Without getActivity() the builder receives the same null it got checked for; this
            // branch adds no view, so no colour grid exists.
            return new AlertDialog.Builder(getActivity()).create();
        }
    }
}
