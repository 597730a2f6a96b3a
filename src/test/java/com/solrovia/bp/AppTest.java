/*
 * Exercises the product gallery, crop and cart screens under Robolectric, against a Python server
 * script started afresh for each test, which the tests that count cart items rely on. Each test
 * signs in user-1 with the four images from StartApp and opens the gallery with a price of 11.5.
 * It then drives the screen with clicks and reads the outcome from texts, toasts, logs, started
 * activities and the server's cart, fetched with GetCartTask. WZApplication's static state
 * outlives each test, which is why the settings object is replaced afterwards.
 */
package com.solrovia.bp;

import static com.solrovia.bp.StartApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solrovia.bp.activity.ImageCroppingActivity;
import com.solrovia.bp.activity.UserCartActivity;
import com.solrovia.bp.activity.UserGalleryForProductActivity;
import com.solrovia.bp.entity.PhotographerInfo;
import com.solrovia.bp.network.GetCartTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.LineNumberReader;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private Process server;
    private ActivityController<UserGalleryForProductActivity> controller;

    @Before
    public void startServerAndSignIn() throws Exception {
        // Uri.getPort gives the URL's explicit port, or -1 when it has none, passed to the script
        // as text.
        String port = "" + Uri.parse(app().getString(R.string.server_url)).getPort();
        server = new ProcessBuilder("python3", "stubs/server.py", port).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // Blocking on the server's first output line keeps any request from being sent before the
        // server can answer.
        new LineNumberReader(new InputStreamReader(server.getInputStream())).readLine(); // listening
        signIn("user-1");
    }

    @After
    public void stopServer() throws Exception {
        // Tests change the static settings, such as englishVersion; a new object keeps that from
        // reaching later tests.
        WZApplication.photographerInfo = new PhotographerInfo();
        server.destroy();
        // Waiting for the exit frees the port before the next test's server binds it.
        server.waitFor();
    }

    private Activity open(long productId, int min, int max, boolean needCropping) throws Exception {
        controller = Robolectric.buildActivity(UserGalleryForProductActivity.class,
                productIntent(productId, min, max, needCropping, "{\"Size\":\"M\"}")).setup();
        // setup returns before the images load; waiting until every cell shows a bitmap keeps
        // clicks from landing on an empty grid.
        idleUntil(() -> imagesShown(controller.get().findViewById(R.id.folder_grid)));
        return controller.get();
    }

    /** Taps the images, then Add to cart, until a screen opens or a toast shows. */
    private static Activity add(Activity screen, int... positions) throws Exception {
        shadowOf(screen).clearNextStartedActivities();
        // Clearing both first means the wait below ends on this add's outcome, not on an earlier
        // one.
        ShadowToast.reset();
        for (int position : positions)
            cell(screen, position, R.id.image_view).performClick();
        screen.findViewById(R.id.btn_add_cart).performClick();
        idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > 0);
        return screen;
    }

    private static View cell(Activity screen, int position, int id) {
        RecyclerView grid = screen.findViewById(R.id.folder_grid);
        // findViewHolderForAdapterPosition gives null for a position with no laid-out holder, so
        // only positions on screen can be used.
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static String text(Activity screen, int id) {
        return texts(screen.findViewById(id));
    }

    private static JSONArray cart() throws Exception {
        // A one-element array lets the lambda store the answer; if the request fails, the listener
        // never runs and idleUntil fails after its timeout.
        JSONArray[] items = new JSONArray[1];
        new GetCartTask(app(), "user-1", false, answer -> items[0] = answer).execute();
        idleUntil(() -> items[0] != null);
        return items[0];
    }

    @Test
    public void showsTheUsersGalleryForTheProduct() throws Exception {
        Activity screen = open(42, 1, 3, false);
        assertEquals("Shopping cart\nSelect from 1 up to 3 pictures\nSelected: 0\nAll\nSelect folder...\nAdd to cart\n",
                texts(screen.getWindow().getDecorView()));
        ViewGroup grid = screen.findViewById(R.id.folder_grid);
        // Four cells, with the second on the first row and the third below it, means two columns.
        assertTrue(grid.getChildCount() == 4 && grid.getChildAt(1).getTop() == 0 && grid.getChildAt(2).getTop() > 0);
        // WZApplication logs analytics through MyLog, so the screen name is read from
        // Robolectric's captured log.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("Analytics screen: UserGalleryForProductActivity")));
    }

    @Test
    public void rightToLeftVersionIsMirrored() throws Exception {
        WZApplication.photographerInfo.englishVersion = false;
        Activity screen = open(42, 1, 3, false);
        // With englishVersion false the grid is right-to-left and, as initTopNavigationBar sets
        // it, the left image is the drawer icon rather than the back arrow.
        assertEquals(View.LAYOUT_DIRECTION_RTL, screen.findViewById(R.id.folder_grid).getLayoutDirection());
        ImageView left = (ImageView) ((ViewGroup) screen.findViewById(R.id.top_nav_bar)).getChildAt(0);
        assertEquals(R.drawable.ic_button_drawer, shadowOf(left.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void signedOutUserOrNoProductClosesTheScreen() {
        Intent intent = productIntent(42, 1, 3, false, null);
        intent.removeExtra(UserGalleryForProductActivity.EXTRA_PRODUCT_ID);
        // Without a product id the screen finishes during setup; with no user signed in, it
        // finishes during create.
        assertTrue(Robolectric.buildActivity(UserGalleryForProductActivity.class, intent).setup().get().isFinishing());
        WZApplication.userInfo = null;
        assertTrue(Robolectric.buildActivity(UserGalleryForProductActivity.class,
                productIntent(42, 1, 3, false, null)).create().get().isFinishing());
    }

    @Test
    public void picksAndUnpicksUpToTheMaxOneByOneOrAll() throws Exception {
        // With a max of 1, the first tap picks image 0 and gives its cell a background. A tap and
        // a checkbox tick on image 1 each bring the limit toast, so two toasts show and the count
        // stays at 1.
        Activity screen = open(42, 1, 1, false);
        cell(screen, 0, R.id.image_view).performClick();
        assertNotNull(cell(screen, 0, R.id.layout_container).getBackground());
        cell(screen, 1, R.id.image_view).performClick();
        cell(screen, 1, R.id.checkbox).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Select from 1 up to 1 pictures", ShadowToast.getTextOfLatestToast());
        assertEquals("Selected: 1\n", text(screen, R.id.text_selected_value));
        // Ticking the checkbox of a picked image unpicks it.
        cell(screen, 0, R.id.checkbox).performClick();
        assertEquals("Selected: 0\n", text(screen, R.id.text_selected_value));
        Activity all = open(42, 1, 0, false);
        // A max of 0 shows the number of images, 4, as the upper limit. Select all then picks all
        // four and, clicked again, picks none.
        assertEquals("Select from 1 up to 4 pictures\n", text(all, R.id.text_select_description));
        all.findViewById(R.id.button_select_all).performClick();
        idleUntil(() -> text(all, R.id.text_selected_value).equals("Selected: 4\n"));
        all.findViewById(R.id.button_select_all).performClick();
        idleUntil(() -> text(all, R.id.text_selected_value).equals("Selected: 0\n"));
        open(42, 1, 3, false).findViewById(R.id.button_select_all).performClick();
        // With a max of 3 and four images, Select all is refused with the limit toast.
        assertEquals("Select from 1 up to 3 pictures", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void topBarsRightImageClosesTheScreen() throws Exception {
        Activity screen = open(42, 1, 3, false);
        ViewGroup bar = screen.findViewById(R.id.top_nav_bar);
        bar.getChildAt(0).performClick();
        assertFalse(screen.isFinishing());
        // In the English version only the right image, the back arrow, finishes the screen.
        bar.getChildAt(2).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void addToCartSavesThePickAndOpensTheCart() throws Exception {
        // Positions 0 and 2 are the red and blue images. Adding saves one cart item, then finishes
        // the gallery and starts the cart screen.
        Activity screen = add(open(42, 1, 3, false), 0, 2);
        assertTrue(screen.isFinishing());
        assertEquals(UserCartActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Backslashes are removed because pictures is saved as a string, escaped inside the
        // answer's JSON.
        assertEquals("[{\"uguid\":\"user-1\",\"productID\":\"42\",\"count\":1,\"totalPrice\":11.5,\"variant\":\"{}\","
                + "\"options\":{\"Size\":\"M\"},\"pictures\":\"{[\"" + imageUrl("red") + "\",\"" + imageUrl("blue") + "\"]}\",\"pictureCount\":2}]",
                cart().toString().replace("\\", ""));
        // The price in the event label keeps two decimals: 11.5 becomes 11.50.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(
                log -> log.msg.equals("Analytics event: UserProduct / Add Product To Cart / ProductID: 42 Price:11.50")));
    }

    @Test
    public void aCountOutsideMinAndMaxIsRefusedAndOnePictureIsSavedAsPicture() throws Exception {
        Activity screen = add(open(42, 1, 3, false));
        // No picks is below the min of 1, so nothing is added and the limit toast shows.
        assertEquals("Select from 1 up to 3 pictures", ShadowToast.getTextOfLatestToast());
        WZApplication.userInfo.GUID = null;
        // With no GUID the user counts as signed out; the pick of image 1 is kept, but the screen
        // does not finish.
        assertFalse(add(screen, 1).isFinishing());
        WZApplication.userInfo.GUID = "user-1";
        add(screen);
        // With the earlier pick of image 1 still held, the item is saved with a single picture
        // under picture: the green image's URL.
        assertEquals(imageUrl("green"), cart().getJSONObject(0).get("picture"));
    }

    @Test
    public void recreationKeepsTheProduct() throws Exception {
        open(7, 1, 0, false);
        // Recreation must keep product 7 and the max of 0, shown again as up to 4 pictures; the
        // saved item keeps the id, price and options.
        controller.recreate();
        idleUntil(() -> imagesShown(controller.get().findViewById(R.id.folder_grid)));
        assertEquals("Select from 1 up to 4 pictures\n", text(controller.get(), R.id.text_select_description));
        add(controller.get(), 0);
        JSONObject item = cart().getJSONObject(0);
        assertEquals("7 11.5 {\"Size\":\"M\"}", item.get("productID") + " " + item.get("totalPrice") + " " + item.get("options"));
    }

    private static void touch(ImageView image, int action, float x, float y) {
        float[] point = {x, y};
        // Maps image pixels to view coordinates, so callers give points in the image's own pixels.
        image.getImageMatrix().mapPoints(point);
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, point[0], point[1], 0));
    }

    /** Picks the green image (160 x 120) to crop, drags from (120, 90) to (40, 30) of it, then confirms or goes back. */
    private void crop(boolean confirm) throws Exception {
        // With cropping needed, adding the single picked image starts the crop screen for a result
        // instead of saving.
        Activity gallery = add(open(42, 1, 1, true), 1);
        Intent started = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(imageUrl("green"), started.getStringExtra("image"));
        Activity crop = Robolectric.buildActivity(ImageCroppingActivity.class, started).setup().get();
        // The frame gets a width only after the image loads and showArea runs, so touches before
        // that would hit an image not yet placed.
        idleUntil(() -> crop.findViewById(R.id.crop_frame).getWidth() > 0);
        ImageView image = crop.findViewById(R.id.crop_image);
        touch(image, MotionEvent.ACTION_DOWN, 120, 90);
        // The move builds the area; the up at the same point builds the same area again.
        touch(image, MotionEvent.ACTION_MOVE, 40, 30);
        touch(image, MotionEvent.ACTION_UP, 40, 30);
        if (confirm)
            crop.findViewById(R.id.btn_confirm).performClick();
        else
            crop.onBackPressed();
        // Robolectric does not deliver the crop screen's result by itself, so it is handed to the
        // gallery here; going back leaves the default cancelled result.
        shadowOf(gallery).receiveResult(started, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // After a confirm the gallery saves and finishes; after a cancel there is nothing to wait
        // for.
        idleUntil(() -> gallery.isFinishing() || !confirm);
    }

    @Test
    public void theCroppedAreaIsAddedWithTheImage() throws Exception {
        crop(true);
        JSONObject item = cart().getJSONObject(0);
        // The drag from (120, 90) to (40, 30) sorts to left 40 and top 30 and spans 80 by 60 of
        // the image's pixels.
        assertEquals("{\"x\":40,\"y\":30,\"width\":80,\"height\":60} 11.5", item.get("croppingData") + " " + item.get("totalPrice"));
    }

    @Test
    public void aCancelledCropAddsNothing() throws Exception {
        crop(false);
        // A cancelled result saves no item.
        assertEquals(0, cart().length());
    }

    @Test
    public void theCartScreenShowsEachItem() throws Exception {
        add(open(42, 1, 3, false), 0);
        add(open(7, 1, 3, false), 1, 2, 3);
        View list = Robolectric.buildActivity(UserCartActivity.class).setup().get().findViewById(R.id.cart_list);
        idleUntil(() -> texts(list).length() > 0);
        // Items are listed in the order added, with one and three pictures, each priced 11.50 from
        // the intent's 11.5.
        assertEquals("Product 42: 1 pictures, 11.50\nProduct 7: 3 pictures, 11.50\n", texts(list));
    }
}
