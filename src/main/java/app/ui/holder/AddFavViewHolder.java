/*
 * Binds the editable header of the add-to-favorites screen: a CategoryItem's word and folder, the
 * bookmark colour and an editable transcription field. Buttons open the colour and folder dialogs,
 * or a prompt for a custom translation, and pass results to the host, which the listeners cast to
 * AddFavActivity. The context is captured in bind, so every listener assumes bind ran before the
 * first click. Edits to the text field are written directly into the bound word.
 */
package app.ui.holder;

import dordelin.alldict.arhi.R;
import dordelin.alldict.com.base.ui.activity.AddFavActivity;
import dordelin.alldict.com.base.util.ColorCompat;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import app.favorites.dialog.ColorChooseDialog;
import app.favorites.dialog.MapChooseDialog;
import app.list.CategoryItem;
import app.list.ListItem;

import androidx.core.content.ContextCompat;

public class AddFavViewHolder extends BaseViewHolder {
    private TextView wordView;
    private TextView mapView;
    private ImageButton bookmarkButton;
    private EditText descriptionEdit;
    private ImageView mapImage;
    /**
     * Set only in bind. Listeners created in the constructor read it at click time, so they use
     * whichever context the latest bind supplied.
     */
    private Context context;
    /**
     * Holds the watcher attached by the latest bind, so the next bind can detach it.
     */
    private TextWatcher descriptionWatcher;

    public AddFavViewHolder(View itemView) {
        super(itemView);
        wordView = (TextView) itemView.findViewById(R.id.tvAddFavWord);
        mapView = (TextView) itemView.findViewById(R.id.tvAddFavMap);
        bookmarkButton = (ImageButton) itemView.findViewById(R.id.btnBookmark);
        descriptionEdit = (EditText) itemView.findViewById(R.id.etDescription);
        CardView btnChooseMap = (CardView) itemView.findViewById(R.id.btnChooseMap);
        ImageButton btnMoreFav = (ImageButton) itemView.findViewById(R.id.btnMoreFav);
        mapImage = (ImageView) itemView.findViewById(R.id.ivAddFavMap);
        CheckBox selectAllCheckbox = itemView.findViewById(R.id.cbSelectAll);
        // The context is read when the event fires, so a toggle before the first bind would meet a
        // null context.
        selectAllCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ((AddFavActivity) context).setAllChecked(isChecked);
            }
        });

        bookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorChooseDialog dialog = new ColorChooseDialog();
                dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "choose_color_dialog");
            }
        });

        btnChooseMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMapDialog();
            }
        });
        // The more button opens the same folder-choice dialog as the map card.
        btnMoreFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMapDialog();
            }
        });

        ImageButton btnAddTrans = (ImageButton) itemView.findViewById(R.id.btnAddTrans);
        btnAddTrans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a dialog with a single text field. Only a non-empty entry is passed to
                // the activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                final EditText input = new EditText(context);
                builder.setMessage(R.string.add_your_own_translation);
                input.setHint(context.getString(R.string.translation));
                builder.setView(input);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String translation = input.getText().toString();
                        // Empty input is ignored. Text made only of spaces still passes, because
                        // nothing trims it.
                        if (translation.length() > 0) {
                            ((AddFavActivity) context).addTranslation(translation);
                        }
                    }
                });
                // A null listener means Cancel only closes the dialog.
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.show();
            }
        });
    }

    /**
     * Opens the folder chooser through the activity's platform fragment manager, while the colour
     * dialog uses the support manager.
     */
    private void showMapDialog() {
        MapChooseDialog dialog = new MapChooseDialog();
        dialog.show(((AddFavActivity) context).getFragmentManager(), "map_choose");
    }

    @Override
    public void bind(Context context, ListItem item) {
        this.context = context;
        // bind expects a CategoryItem; any other item throws ClassCastException here.
        CategoryItem categoryItem = (CategoryItem) item;
        wordView.setText(categoryItem.getWord().getName());
        mapView.setText(categoryItem.getCategory().getName());
        // Turns the category's image name into a drawable resource id at runtime, so an image
        // value "x" loads R.drawable.x. An unknown name gives id 0, and getDrawable then throws.
        Drawable d = ContextCompat.getDrawable(context,
                context.getResources().getIdentifier(categoryItem.getCategory().getImage(), "drawable", context.getPackageName()));
        mapImage.setImageDrawable(d);
        ((GradientDrawable) mapImage.getBackground()).setColor(Color.parseColor(categoryItem.getCategory().getColor()));

        // The label colour is a colour string; null falls back to the gray theme colour.
        String color = categoryItem.getWord().getBookmark();
        if (color != null) {
            // parseColor accepts forms such as "#FF0000", which tints the button red, and throws
            // IllegalArgumentException on a malformed string.
            bookmarkButton.setColorFilter(Color.parseColor(color));
        } else {
            bookmarkButton.setColorFilter(ColorCompat.getColorCompat(context, R.color.theme_text_gray));
        }
        // The watcher of an earlier bind is removed, so keystrokes reach only the bound word.
        if (descriptionWatcher != null) {
            descriptionEdit.removeTextChangedListener(descriptionWatcher);
        }
        // setText runs while no watcher is attached, so loading the stored value does not write it
        // back into the word.
        descriptionEdit.setText(categoryItem.getWord().getTranscription());
        // Puts the cursor at the end; getTranscription must not be null or this throws.
        descriptionEdit.setSelection(categoryItem.getWord().getTranscription().length());

        // The new watcher captures this bind's categoryItem. Each change replaces the word's
        // transcription with the whole field text.
        descriptionWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For example, typing "b" after "a" stores "ab", not just "b".
                categoryItem.getWord().setTranscription(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        // The watcher is attached last, after setText and setSelection, so only the user's edits
        // reach it.
        descriptionEdit.addTextChangedListener(descriptionWatcher);
    }
}
