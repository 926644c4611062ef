/*
 * Shows a grid of colour choices for one image name. The name comes first from the "image"
 * argument and later from setImageName. Each change builds a new ColorPickerAdapter for the
 * current name instead of updating the old one.
 */
package app.favorites.fragment;

import app.ui.adapter.ColorPickerAdapter;

import dordelin.alldict.arhi.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Grid of colour choices showing one image, rebuilt whenever that image changes.
 */
public class ColorGridFragment extends Fragment {

    private GridView colorGrid;
    private String imageName;

    private void refreshGrid() {
        FragmentActivity activity = getActivity();
        // Without a host activity the grid is left unchanged, although the new name is still
        // stored.
        if (activity != null) {
            ColorPickerAdapter adapter = new ColorPickerAdapter(activity, this.imageName);
            colorGrid.setAdapter(adapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            imageName = getArguments().getString("image");
        }
        // The fragment manager attaches the view to the container, so false is passed here.
        View root = inflater.inflate(R.layout.fragment_color, container, false);
        colorGrid = (GridView) root.findViewById(R.id.gvColor);
        refreshGrid();
        return root;
    }

    public void setImageName(String name) {
        this.imageName = name;
        refreshGrid();
    }
}
