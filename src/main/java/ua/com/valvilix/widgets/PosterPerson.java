package ua.com.valvilix.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import ua.com.valvilix.R;

public class PosterPerson extends AppCompatImageView {

    public PosterPerson(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(getResources().getColor(R.color.placeholder));
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // 2:3 aspect ratio of a person's photo
        int height = Math.round(width * 1.5f);
        setMeasuredDimension(width, height);
    }

}
