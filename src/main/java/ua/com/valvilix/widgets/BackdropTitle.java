/*
 * Image view with a placeholder background whose height always follows its measured width at 16:9.
 */
package ua.com.valvilix.widgets;

import android.content.Context;
import android.util.AttributeSet;

import android.support.v7.widget.AppCompatImageView;

import ua.com.valvilix.R;

public class BackdropTitle extends AppCompatImageView {

    public BackdropTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(getResources().getColor(R.color.placeholder));
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // 16:9 aspect ratio
        int height = Math.round(width * 0.5625f);
        // The height spec from the layout is ignored: a width of 1080 gives 607.5, rounded to 608.
        setMeasuredDimension(width, height);
    }

}
