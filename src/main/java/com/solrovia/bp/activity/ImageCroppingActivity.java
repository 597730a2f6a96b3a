/*
 * Shows the image named by the intent's "image" extra and lets a drag choose a rectangle on it,
 * drawn as a frame view laid over the image. The touch listener keeps the drag in view coordinates
 * in area. showArea sizes the frame from that area or, before any drag, from the whole image as
 * displayed. Confirming maps area back through the inverse of the image matrix, clips it to the
 * image's bounds and returns it with the price. The top bar's right image closes the screen
 * without setting a result.
 */
package com.solrovia.bp.activity;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solrovia.bp.R;
import com.solrovia.bp.WZApplication;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/** Crops the picked image: a drag marks the area, in a frame; confirming returns it in the image's pixels. */
public class ImageCroppingActivity extends BaseActivity {
    private ImageView imageView;
    private View cropFrame;
    /** In the view's coordinates; null while it is the whole image. */
    private RectF area;
    private float downX;
    private float downY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_cropping);
        initTopNavigationBar(WZApplication.photographerInfo.txtShoppingCart);
        imageView = findViewById(R.id.crop_image);
        cropFrame = findViewById(R.id.crop_frame);
        final Button btnConfirm = findViewById(R.id.btn_confirm);
        btnConfirm.setText(WZApplication.photographerInfo.txtAddToCart);
        Picasso.with(this).load(getIntent().getStringExtra("image")).into(imageView, new Callback.EmptyCallback() {
            @Override
            public void onSuccess() {
                btnConfirm.setEnabled(true);
                // Posted because the image matrix and the drawable's placement are right only
                // after layout; run at once, the frame could be placed from a view not yet laid
                // out.
                imageView.post(() -> showArea()); // once laid out
            }
        });
        imageView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downY = event.getY();
            } else if (event.getX() != downX || event.getY() != downY) {
                area = new RectF(downX, downY, event.getX(), event.getY());
                // A drag up or left gives the corners in reverse: down at (120, 90) and a move to
                // (40, 30) sort to left 40, top 30, right 120, bottom 90.
                area.sort();
                showArea();
            }
            // Consuming ACTION_DOWN is what makes the view send the move and up events that follow
            // it.
            return true;
        });
    }

    private void showArea() {
        RectF shown = area;
        if (shown == null)
            imageView.getImageMatrix().mapRect(shown = new RectF(imageView.getDrawable().getBounds()));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Math.round(shown.width()), Math.round(shown.height()));
        params.setMargins(Math.round(shown.left), Math.round(shown.top), 0, 0);
        cropFrame.setLayoutParams(params);
    }

    public void onConfirmCrop(View view) {
        RectF image = new RectF(imageView.getDrawable().getBounds());
        RectF crop = new RectF(image);
        if (area != null) {
            Matrix viewToImage = new Matrix();
            imageView.getImageMatrix().invert(viewToImage);
            // Puts area in the image's own pixels; for the green test image dragged over that
            // span, the result is left 40, top 30, 80 wide and 60 high.
            viewToImage.mapRect(crop, area);
            // Clipping keeps the crop inside the image; an area wholly outside it leaves an empty
            // crop, so zero width and height are returned.
            if (!crop.intersect(image))
                crop.setEmpty();
        }
        setResult(RESULT_OK, new Intent().putExtra("fromX", Math.round(crop.left)).putExtra("fromY", Math.round(crop.top))
                .putExtra("width", Math.round(crop.width())).putExtra("height", Math.round(crop.height()))
                .putExtra("finalPrice", getIntent().getDoubleExtra("startPrice", 0)));
        finish();
    }

    @Override
    public void onTopRightClick(View v) {
        finish();
    }
}
