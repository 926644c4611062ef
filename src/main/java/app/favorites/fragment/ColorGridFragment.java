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
 * Grid of choices for one colour name; the adapter is rebuilt on every change.
 */
public class ColorGridFragment extends Fragment {

    private GridView colorGrid;
    private String colorName;

    private void refreshGrid() {
        // Unlike ImageGridFragment there is no null check, so setColorName needs a created view
        // and host.
        ImageChooserAdapter adapter = new ImageChooserAdapter(getActivity(), colorName);
        colorGrid.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments colorName stays null and the adapter receives null.
            colorName = args.getString("color");
        }

        View root = inflater.inflate(R.layout.fragment_image, container, false);

        colorGrid = (GridView) root.findViewById(R.id.gvImage);
        ImageChooserAdapter adapter = new ImageChooserAdapter(getActivity(), colorName);
        colorGrid.setAdapter(adapter);

        return root;
    }

    public void setColorName(String name) {
        this.colorName = name;
        refreshGrid();
    }

}
