/*
 * Decodes the resource with BitmapFactory on each call, with no caching or scaling, and sets the
 * bitmap on the view on the calling thread.
 */
package saad.lamjarred.ana_machi_sahal;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Sets a bitmap resource as an ImageView's image.
 */
final class ImageLoader {

    private ImageLoader() {
    }

    static void setImage(ImageView imageView, Resources resources, int resId) {
        imageView.setImageBitmap(BitmapFactory.decodeResource(resources, resId));
    }
}
