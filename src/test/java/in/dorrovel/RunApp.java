/*
 * Starts the app's launcher under Robolectric, follows it to the screen it starts next and prints
 * every visible, non-empty text on that screen. AppRun.server() is called first and its value
 * printed. print then walks the screen's decor view depth first, in child order.
 */
package in.dorrovel;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's run command (not a test; surefire runs it only when named with -Dtest=RunApp):
 * starts the stand-in server, starts the app from the manifest's launcher under Robolectric and
 * prints the screen that opens with the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() {
        System.out.println("Stand-in server: " + AppRun.server());
        Activity launcher = AppRun.launch(null);
        System.out.println("Launcher: " + launcher.getClass().getName());
        // AppRun.next takes the launcher's last started intent and launches it, so this is the
        // screen the launcher opened.
        Activity screen = AppRun.next(launcher);
        System.out.println("Screen that opens: " + screen.getClass().getName());
        print(screen.getWindow().getDecorView(), "  ");
    }

    /**
     * A hidden view returns before its children are visited, so its whole subtree is skipped. A
     * TextView with empty text prints nothing. The indent is passed on unchanged, so every line
     * gets the same two-space prefix whatever its depth.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
