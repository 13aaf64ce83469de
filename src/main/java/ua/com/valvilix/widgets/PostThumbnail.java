package ua.com.valvilix.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import ua.com.valvilix.R;

public class PostThumbnail extends AppCompatImageView {

    public PostThumbnail(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(getResources().getColor(R.color.placeholder));
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // 16:9 aspect ratio of a post's image
        int height = Math.round(width * 0.5625f);
        setMeasuredDimension(width, height);
    }

}
