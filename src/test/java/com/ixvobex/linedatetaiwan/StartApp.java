package com.ixvobex.linedatetaiwan;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

/**
 * The start example (see README): plays the host's part. It starts the replacement server with the
 * posts of stubs/server/posts.json, opens the launcher, waits for the Online tab's download, prints
 * the LINE ids its cards show and saves the window as target/online.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ServerTestBase {

    @Test
    public void start() throws Exception {
        MainTab2015Activity activity = Robolectric.setupActivity(MainTab2015Activity.class);
        ViewGroup list = activity.findViewById(R.id.carddemo_list_base1);
        // The cards are filled in only after the download, so reading them straight away would
        // find none.
        waitUntil(() -> !cardTitles(list).isEmpty());
        List<String> lineIds = cardTitles(list);
        System.out.println("Online tab shows: " + String.join(", ", lineIds));

        View window = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so the window must already be laid out
        // here.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // FileOutputStream does not create the target folder, so it must already exist.
        try (FileOutputStream out = new FileOutputStream("target/online.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window saved as target/online.png");
    }
}
