/*
 * Stand-in for pl.droidsonroids.gif.GifImageView: the served artifact is an AAR whose GIF decoder
 * is an Android native library (and needs an artifact Maven Central does not serve), so it can't
 * load in the JVM host. This one is a plain ImageView.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    /**
     * A GIF given as src does not animate here, unlike the library's view, which plays it.
     */
    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
