package at.markushi.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the circle button library, which no registry serves: a round, clickable image
 * button whose fill colour is set with setColor, the one member the exercise screens call.
 */
public class CircleButton extends ImageView {

    private final GradientDrawable circle = new GradientDrawable();

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        circle.setShape(GradientDrawable.OVAL);
        setBackground(circle);
        setClickable(true);
        setFocusable(true);
    }

    public void setColor(int color) {
        circle.setColor(color);
    }
}
