package start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.alrera.mobilehelper.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import support.TestEnv;
import support.Views;

/**
 * The app's start on this machine: Robolectric hosts the real MainActivity (with the keystore
 * stand-in installed), the page is drawn to target/screen.png and its texts are printed in order.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        TestEnv.fresh();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        View page = activity.getWindow().getDecorView();
        page.measure(View.MeasureSpec.makeMeasureSpec(822, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1782, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 822, 1782);
        Bitmap screen = Bitmap.createBitmap(822, 1782, Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(screen));
        File png = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png);
        for (String text : Views.texts(activity.pageLayout)) System.out.println(text);
    }
}
