/*
 * Extends the AppCompat auto complete field; the empty replaceText leaves the field's text as it
 * is when a suggestion is chosen, and performClick reports every click as handled.
 */
package dordelin.alldict.com.base.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * Auto complete text view that keeps the typed text when a suggestion is picked.
 */

public class CustomAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    public CustomAutoCompleteTextView(Context context) {
        super(context);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void replaceText(CharSequence text) {
    }

    /**
     * super runs any click listener; its result is ignored and true is always returned.
     */
    @Override
    public boolean performClick() {
        super.performClick();

        return true;
    }
}
