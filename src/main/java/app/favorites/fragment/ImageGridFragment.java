package app.favorites.fragment;

import app.ui.adapter.ImageChooserAdapter;

import dordelin.alldict.arhi.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

/**
 * Grid of image choices drawn in one colour; the adapter is rebuilt on every colour change.
 */
public class ImageGridFragment extends Fragment {

    private GridView imageGrid;
    private String colorName;

    private void refreshGrid() {
        // Unlike ColorGridFragment there is no null check, so setColorName needs a created view
        // and host.
        ImageChooserAdapter adapter = new ImageChooserAdapter(getActivity(), colorName);
        imageGrid.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments colorName stays null and the adapter receives null.
            colorName = args.getString("color");
        }

        View root = inflater.inflate(R.layout.fragment_image, container, false);

        imageGrid = (GridView) root.findViewById(R.id.gvImage);
        ImageChooserAdapter adapter = new ImageChooserAdapter(getActivity(), colorName);
        imageGrid.setAdapter(adapter);

        return root;
    }

    public void setColorName(String name) {
        this.colorName = name;
        refreshGrid();
    }

}
