package in.dorrovel.helper;

import android.content.Context;

import com.cloudinary.Cloudinary;
import com.cloudinary.android.Utils;

public class CloudinaryManager {
	private static Context context;
	private static CloudinaryManager instance;
	public static Cloudinary cloudinary;


	/**
	 * Required for initialization once
	 */
	public static CloudinaryManager initialize(Context context) {
		if (context == null) {
			throw new DorrovelException("SDK context not initialized");
		}

		if (instance == null) {
			instance = new CloudinaryManager();
			CloudinaryManager.context = context;
			cloudinary = withServer(new Cloudinary(Utils.cloudinaryUrlFromContext(getContext())));
		}
		return instance;
	}

	/**
	 * Where the system property dorrovel.server is set, uploads go to it and image URLs point at it.
	 */
	public static Cloudinary withServer(Cloudinary cloudinary) {
		String server = System.getProperty("dorrovel.server");
		if (server != null) {
			cloudinary.config.uploadPrefix = server;
			cloudinary.config.cname = server.replaceFirst("^\\w+://", "");
		}
		return cloudinary;
	}

	/**
	 * Global level context within instance
	 */
	public static Context getContext() {
		// Throws until initialize has been called with a non-null context.
		if (context == null) {
			throw new DorrovelException("Unable to get SDK context");
		}
		return context;
	}
}
