// Stand-in for the GestureImageView library view (pinch-zoom image view): a plain ImageView
// usable from a layout.
package com.polites.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows the photo; PhotoPreview uses only ImageView's own members.
 */
public class GestureImageView extends ImageView {

    public GestureImageView(Context context) {
        super(context);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
