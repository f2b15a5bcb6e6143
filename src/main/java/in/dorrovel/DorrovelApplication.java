/*
 * Sets up process-wide services when the app starts. It builds the shared Cloudinary client from
 * the URL that Utils reads from the context, wraps it with CloudinaryManager.withServer, and
 * starts Branch. It then records this instance for getInstance and initializes the Facebook SDK
 * and CloudinaryManager.
 */
package in.dorrovel;

import android.support.multidex.MultiDexApplication;

import com.cloudinary.Cloudinary;
import com.cloudinary.android.Utils;
import com.facebook.FacebookSdk;

import in.dorrovel.helper.CloudinaryManager;

import io.branch.referral.Branch;

public class DorrovelApplication extends MultiDexApplication {

    public static Cloudinary cloudinary;
    private static DorrovelApplication instance;

    /**
     * Returns null until onCreate has run.
     */
    public static DorrovelApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        cloudinary = CloudinaryManager.withServer(new Cloudinary(Utils.cloudinaryUrlFromContext(getApplicationContext())));
        Branch.getAutoInstance(this);
        instance = this;
        FacebookSdk.sdkInitialize(this);
        CloudinaryManager.initialize(this);
    }

}
