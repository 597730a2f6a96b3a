package com.solrovia.bp;

import static com.solrovia.bp.activity.UserGalleryForProductActivity.*;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrovia.bp.activity.UserGalleryForProductActivity;
import com.solrovia.bp.entity.GalleryFolder;
import com.solrovia.bp.entity.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the app with Robolectric as its host, which does the host's part only: the sign-in
 * stand-in signs a user in, and the gallery screen gets the intent that the product screen would
 * send (-Dproduct, -Dmin, -Dmax and -DneedCropping change it). Prints
 * the screen's texts and saves it as target/screen.png. The shop's server stand-in must be running.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** The sign-in stand-in: a user with two gallery folders of images on the shop's server. */
    public static void signIn(String guid) {
        WZApplication.userInfo = new UserInfo();
        WZApplication.userInfo.GUID = guid;
        for (String[] names : new String[][]{{"red", "green", "blue"}, {"yellow"}}) {
            GalleryFolder folder = new GalleryFolder();
            for (String name : names)
                folder.files.add(imageUrl(name));
            WZApplication.userInfo.images.add(folder);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static String imageUrl(String name) {
        return app().getString(R.string.server_url) + "images/" + name + ".png";
    }

    public static Intent productIntent(long productId, int min, int max, boolean needCropping, double price, String options) {
        return new Intent(app(), UserGalleryForProductActivity.class)
                .putExtra(EXTRA_PRODUCT_ID, productId).putExtra(EXTRA_MIN_VAL, min).putExtra(EXTRA_MAX_VAL, max)
                .putExtra(EXTRA_NEED_CROPPING, needCropping).putExtra(EXTRA_TOTAL_PRICE, price)
                .putExtra(EXTRA_JSON_OPTIONS, options);
    }

    /** Runs the main looper, and its clock, while the background work goes on, until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Whether each cell on the grid shows its image. */
    public static boolean imagesShown(RecyclerView grid) {
        for (int i = 0; i < grid.getChildCount(); i++)
            if (!(((ImageView) grid.getChildAt(i).findViewById(R.id.image_view)).getDrawable() instanceof BitmapDrawable))
                return false;
        return grid.getChildCount() > 0;
    }

    @Test
    public void start() throws Exception {
        signIn("start-user");
        View screen = Robolectric.buildActivity(UserGalleryForProductActivity.class, productIntent(Long.getLong("product", 42),
                Integer.getInteger("min", 1), Integer.getInteger("max", 3), Boolean.getBoolean("needCropping"), 11.5, null))
                .setup().get().getWindow().getDecorView();
        idleUntil(() -> imagesShown(screen.findViewById(R.id.folder_grid)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // Picasso's fade-in
        System.out.println(texts(screen));
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The texts that the view shows, a line each. */
    public static String texts(View view) {
        String texts = view instanceof TextView && view.isShown() && ((TextView) view).length() > 0
                ? ((TextView) view).getText() + "\n" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            texts += texts(((ViewGroup) view).getChildAt(i));
        return texts;
    }
}
