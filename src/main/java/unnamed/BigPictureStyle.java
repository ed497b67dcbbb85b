/*
 * Style data for a big-picture notification: picture, large icon and its flag.
 */
package unnamed;

import android.graphics.Bitmap;

public final class BigPictureStyle extends Style {
    Bitmap bigPicture;
    boolean largeIconSet;
    Bitmap largeIcon;
}
