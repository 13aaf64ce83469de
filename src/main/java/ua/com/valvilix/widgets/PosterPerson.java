/*
 * Adds nothing to PosterTitle, so it keeps the placeholder background and a height of 1.5 times
 * the width.
 */
package ua.com.valvilix.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A person's photo: the same 2:3 shape as a title's poster.
 */
public class PosterPerson extends PosterTitle {

    public PosterPerson(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
