package jp.selririx.tasukete;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (not part of the test suite): Robolectric launches MainActivity as
 * the host would, writes the first screen to target/screen-start.png and prints its title; then it
 * saves the name given by -Dname (default ゲスト) through the setting screen, writes
 * target/screen-tabs.png and prints the title again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ShadowLooper.idleMainLooper();
        screen(activity, "screen-start.png");

        ((EditText) activity.findViewById(R.id.settingEditTextName)).setText(System.getProperty("name", "ゲスト"));
        activity.findViewById(R.id.setting_update_btn).performClick();
        ShadowLooper.idleMainLooper();
        screen(activity, "screen-tabs.png");
        controller.pause().stop().destroy();
    }

    private static void screen(MainActivity activity, String fileName) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target", fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("title: " + activity.getTitle() + " (screen: " + file.getPath() + ")");
    }
}
