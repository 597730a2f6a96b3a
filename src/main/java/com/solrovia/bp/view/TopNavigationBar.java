/*
 * Builds its three children in code, in the order left image, title, right image, and callers
 * reach them by index. Each image is tinted with the colour it is given. A click on either image
 * forwards to the hosting BaseActivity's handler for that side.
 */
package com.solrovia.bp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrovia.bp.activity.BaseActivity;

/** The screens' top bar: an image on each side, each calling its side's handler, and the title. */
public class TopNavigationBar extends LinearLayout {
    private final ImageView leftImage = new ImageView(getContext());
    private final TextView title = new TextView(getContext());
    private final ImageView rightImage = new ImageView(getContext());

    public TopNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 48 density-independent pixels converted to pixels: at density 2 each square side is 96.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        title.setGravity(Gravity.CENTER);
        addView(leftImage, size, size);
        // Zero width with weight 1 lets the title take whatever the two images leave.
        addView(title, new LayoutParams(0, size, 1));
        addView(rightImage, size, size);
        // The context must be a BaseActivity, else a click throws ClassCastException.
        leftImage.setOnClickListener(v -> ((BaseActivity) context).onTopLeftClick(v));
        rightImage.setOnClickListener(v -> ((BaseActivity) context).onTopRightClick(v));
    }

    public void setLeftImage(int drawable, int color) {
        leftImage.setImageResource(drawable);
        leftImage.setColorFilter(color);
    }

    public void setRightImage(int drawable, int color) {
        rightImage.setImageResource(drawable);
        rightImage.setColorFilter(color);
    }

    public void setTitle(String text) {
        title.setText(text);
    }
}
