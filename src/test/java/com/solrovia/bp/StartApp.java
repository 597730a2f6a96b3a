/*
 * Holds the helpers shared by AppTest, plus a start test that opens the gallery screen on
 * Robolectric. signIn sets the static user the screens read, and productIntent builds the
 * gallery's intent. idleUntil advances the main looper while waiting on the server, and
 * imagesShown and texts read the screen's state. The start test reads the product, min, max and
 * needCropping from system properties. It prints the screen's texts and draws the screen to
 * target/screen.png, using native graphics so the image holds real pixels.
 */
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
 * Starts the app on Robolectric, its host: signs a user in (the sign-in stand-in), sends the product
 * screen's intent (-Dproduct, -Dmin, -Dmax, -DneedCropping), prints the texts, saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** A user with two gallery folders of images on the shop's server. */
    public static void signIn(String guid) {
        WZApplication.userInfo = new UserInfo();
        WZApplication.userInfo.GUID = guid;
        // Folders of red, green and blue and of yellow give four images, shown in that order at
        // positions 0 to 3 in the tests.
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
        // Each image is served under images/ by the same server the requests go to.
        return app().getString(R.string.server_url) + "images/" + name + ".png";
    }

    public static Intent productIntent(long productId, int min, int max, boolean needCropping, String options) {
        // Every product intent carries a total price of 11.5, the price the tests expect in the
        // cart.
        return new Intent(app(), UserGalleryForProductActivity.class).putExtra(EXTRA_PRODUCT_ID, productId)
                .putExtra(EXTRA_MIN_VAL, min).putExtra(EXTRA_MAX_VAL, max).putExtra(EXTRA_NEED_CROPPING, needCropping)
                .putExtra(EXTRA_TOTAL_PRICE, 11.5).putExtra(EXTRA_JSON_OPTIONS, options);
    }

    /** Runs the main looper and its clock until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Each pass sleeps 10 ms of real time, so server replies arriving on other threads have
        // time to come in. It also advances the looper's clock by as much, so posted work and
        // Picasso's callbacks run; the assertion fails after 10 s.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    public static boolean imagesShown(ViewGroup grid) {
        for (int i = 0; i < grid.getChildCount(); i++)
            if (!(((ImageView) grid.getChildAt(i).findViewById(R.id.image_view)).getDrawable() instanceof BitmapDrawable))
                return false;
        // An empty grid counts as not shown, so a wait cannot end before the cells exist.
        return grid.getChildCount() > 0;
    }

    public static String texts(View view) {
        // Each non-empty TextView, buttons included, adds its text and a newline, parents before
        // children in depth-first order; the selected count, for instance, reads "Selected: 0\n".
        String texts = view instanceof TextView && ((TextView) view).length() > 0 ? ((TextView) view).getText() + "\n" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            texts += texts(((ViewGroup) view).getChildAt(i));
        return texts;
    }

    @Test
    public void start() throws Exception {
        signIn("start-user");
        // Boolean.getBoolean is true only when the needCropping property is "true"; the other
        // properties fall back to 42, 1 and 3.
        View screen = Robolectric.buildActivity(UserGalleryForProductActivity.class, productIntent(Long.getLong("product", 42),
                Integer.getInteger("min", 1), Integer.getInteger("max", 3), Boolean.getBoolean("needCropping"), null))
                .setup().get().getWindow().getDecorView();
        idleUntil(() -> imagesShown(screen.findViewById(R.id.folder_grid)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // Picasso's fade-in
        System.out.println(texts(screen));
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // PNG is lossless, so quality 100 has no effect; the target directory must already exist
        // for the file to open.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/screen.png"));
    }
}
