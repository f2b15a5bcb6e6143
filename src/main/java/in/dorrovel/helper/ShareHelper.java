/*
 * Builds a Branch short link for an Eatery or a Story, with Open Graph title, description and
 * image and a web fallback path. A progress dialog stays up while the link is made asynchronously.
 * The callback then opens a chooser listing each app that accepts plain text, leaving out this
 * app. If no such app exists, a toast is shown instead.
 */
package in.dorrovel.helper;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import android.util.Log;

import com.cloudinary.utils.StringUtils;

import in.dorrovel.R;
import in.dorrovel.model.Eatery;
import in.dorrovel.model.Story;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.BranchShortLinkBuilder;

import java.io.InvalidObjectException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ShareHelper {

    /**
     * Used to show the dialog and the chooser, so it has to be a context that can show a dialog,
     * such as an Activity.
     */
    private Context context;
    private String packageName;

    public ShareHelper(Context context) {
        this.context = context;
        // Kept so shareText can leave this app out of the targets.
        this.packageName = context.getApplicationInfo().packageName;
    }

    /**
     * Anything other than an Eatery or a Story throws before any dialog appears.
     */
    public void share(Object o) throws InvalidObjectException {
        // Stays empty for stories, which set no description.
        String description = "";
        String heroImage, id, path, title, contentType;

        if (o instanceof Eatery) {
            title = ((Eatery) o).name;
            heroImage = ((Eatery) o).heroImage;
            description = ((Eatery) o).description;
            id = ((Eatery) o)._id;
            String name = "";
            try {
                // Spaces become underscores before URL encoding, so "Hot Pot" becomes "Hot_Pot".
                // UTF-8 is always supported, so the catch is not reached, but a null title throws
                // here.
                name = URLEncoder.encode(StringUtils.join(title.split(" "), "_"), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The web path is /restaurant/city/name/id. It is appended to the desktop_url resource
            // below.
            path = "/restaurant/" + ((Eatery) o).city + "/" + name + "/" + id;
            contentType = "eateries";
        } else if (o instanceof Story) {
            title = ((Story) o).title;
            heroImage = ((Story) o).heroImage;
            id = ((Story) o)._id;
            contentType = "story";
            String name = "";
            try {
                name = URLEncoder.encode(StringUtils.join(title.split(" "), "_"), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            path = "/story/" + name + "/" + id;
        } else {
            throw new InvalidObjectException("Object can either be an Eatery or Story");
        }

        // The dialog is shown before the asynchronous request and dismissed in the callback,
        // whether or not the request failed.
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(context.getString(R.string.please_wait));
        dialog.show();
        DorrovelLog.logVerbose("Share", "Called");
        final BranchShortLinkBuilder linkBuilder = new BranchShortLinkBuilder(context);
        linkBuilder.addParameters("$og_title", title);
        linkBuilder.addParameters("$og_description", description);
        linkBuilder.addParameters("$og_image_url", heroImage);
        linkBuilder.addParameters("$desktop_url", context.getString(R.string.desktop_url) + path);
        linkBuilder.addParameters("objId", id);
        linkBuilder.addParameters("contentType", contentType);
        linkBuilder.generateShortUrl(new Branch.BranchLinkCreateListener() {
            @Override
            public void onLinkCreate(String url, BranchError error) {
                try {
                    dialog.dismiss();
                    // A failure is only logged. The user sees the dialog close and nothing is
                    // shared.
                    if (error != null) {
                        Log.e("Branch Error", "Branch create short url failed. Caused by -" + error.getMessage());
                    } else {
                        shareText(url);
                        Log.i("Branch", "Got a Branch URL " + url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void shareText(String content) {
        /* Fire share menu */
        PackageManager pm = context.getPackageManager();
        Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        List<Intent> targetedShareIntents = new ArrayList<>();
        // Lists each activity that accepts an ACTION_SEND text/plain intent, and builds one
        // explicit intent per app.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
        for (ResolveInfo info : resInfo) {
            String packageName = info.activityInfo.packageName;
            String className = info.activityInfo.name;
            if (packageName.equals(this.packageName)) {
                continue;
            }
            Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
            targetedShare.setType("text/plain");
            targetedShare.putExtra(android.content.Intent.EXTRA_TEXT, content);
            targetedShare.setComponent(new ComponentName(packageName, className));
            targetedShareIntents.add(targetedShare);
        }

        // With no other app that takes text, the user is told so instead.
        if (targetedShareIntents.isEmpty()) {
            new AlertHelper().showToast(context.getString(R.string.no_share_app), context);
            return;
        }
        // The first targeted intent becomes the chooser's main target and the rest go in as
        // initial intents, so each app appears once in the chooser.
        Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), context.getString(R.string.send_to));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
        context.startActivity(chooserIntent);
    }
}
