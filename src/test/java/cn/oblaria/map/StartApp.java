package cn.oblaria.map;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app in Robolectric from its launcher into the map screen, against the
 * backend stand-in, writes target/screens/map.png and prints the screen's visible texts.
 * Run by name: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurface.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppRun.prepare(AppRun.LAT, AppRun.LNG);
        OcnMapActivity map = AppRun.launch();
        AppRun.idle(2000);
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, "map.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            AppRun.screen(map).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + map.getClass().getSimpleName() + " written to " + png);
        System.out.println("Visible texts: " + AppRun.texts(map.getWindow().getDecorView()));
    }
}
