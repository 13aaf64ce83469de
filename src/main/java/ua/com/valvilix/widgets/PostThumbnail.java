/*
 * Adds no behaviour: sizing and look come wholly from BackdropTitle, and it can only be built with
 * attributes, as from XML.
 */
package ua.com.valvilix.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A post's image: the same 16:9 shape as a title's backdrop.
 */
public class PostThumbnail extends BackdropTitle {

    public PostThumbnail(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
