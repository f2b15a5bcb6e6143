/*
 * Stands in for createImageDecoder on ImageDecoder's content-resolver source. It reads the Uri's
 * file from disk and returns the decoder of a byte-array source made from those bytes. Tests turn
 * it on with @Config(shadows = ...).
 */
package in.dorrovel.profile;

import android.graphics.ImageDecoder;
import android.net.Uri;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Test support only: Robolectric's legacy ImageDecoder shadow cannot decode through the file
 * descriptor that SDK 35 opens for ImageView.setImageURI with a file Uri; the file's bytes are
 * decoded through the byte-array source that it can decode.
 */
@Implements(className = "android.graphics.ImageDecoder$ContentResolverSource", isInAndroidSdk = false, minSdk = 28)
public class FileImageDecoderShadow {

    @RealObject
    private Object source;

    @Implementation
    protected ImageDecoder createImageDecoder(boolean preferAnimation) throws IOException {
        // mUri is the source's hidden Uri field. Only its path is used, so this works only for
        // file Uris whose path exists on disk.
        Uri uri = ReflectionHelpers.getField(source, "mUri");
        ImageDecoder.Source bytes = ImageDecoder.createSource(Files.readAllBytes(Paths.get(uri.getPath())));
        // The byte source's createImageDecoder is not public, so it is called by reflection with
        // the same preferAnimation flag.
        return ReflectionHelpers.callInstanceMethod(bytes, "createImageDecoder",
                ClassParameter.from(boolean.class, preferAnimation));
    }
}
