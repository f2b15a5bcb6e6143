/*
 * Turns the EXIF orientation tag of an image file into a matrix and redraws the bitmap through it.
 * Only the eight EXIF cases change the image; normal, undefined or unreadable orientations return
 * the same bitmap object.
 */
package in.dorrovel.helper;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

public class BitmapRotator {

    /**
     * Turns a bitmap decoded from imagePath upright by the file's EXIF orientation. A file
     * without one, or that cannot be read, gives the bitmap back unchanged.
     */
    public static Bitmap rotate(String imagePath, Bitmap bitmap) {
        int orientation;
        try {
            // A missing tag reads as ORIENTATION_NORMAL, which falls to the default branch.
            orientation = new ExifInterface(imagePath).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        switch (orientation) {
            // A quarter turn swaps the width and height of the result.
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270);
                break;
            // Mirroring happens around the origin; createBitmap moves the transformed image back
            // to positive coordinates, so no translate is needed.
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.postScale(1, -1);
                break;
            // Here postScale applies after postRotate, so the image is turned first and then
            // mirrored.
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.postRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.postRotate(270);
                matrix.postScale(-1, 1);
                break;
            default:
                return bitmap;
        }
        // Filtering smooths the resampling. The source bitmap is not recycled here, so the caller
        // decides what happens to it.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
