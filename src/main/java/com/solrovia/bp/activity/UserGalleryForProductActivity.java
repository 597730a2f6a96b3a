/*
 * Shows every image file of the logged-in user in a two-column grid, lets the user pick between a
 * minimum and a maximum number of them, and adds the pick to the shopping cart for one product.
 * onCreate reads the product, limits, options and price, then each onResume calls refreshGallery
 * to flatten the user's folders into one position list and attach a fresh adapter. The selection
 * lives in the activity's checkedPositions set, which the adapter's view holders update through
 * their checkbox listeners. onAddToCart checks the count and either opens ImageCroppingActivity
 * first, whose result comes back through onActivityResult, or calls addToCart directly. addToCart
 * chains GetPropertiesTask and SaveProductInCartTask, then opens the cart.
 */
package com.solrovia.bp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.solrovia.bp.R;
import com.solrovia.bp.WZApplication;
import com.solrovia.bp.entity.ColorItem;
import com.solrovia.bp.entity.OptionInfo;
import com.solrovia.bp.entity.OptionPriceInfo;
import com.solrovia.bp.network.GetPropertiesTask;
import com.solrovia.bp.network.SaveProductInCartTask;
import com.solrovia.bp.utils.MyLog;
import com.solrovia.bp.utils.Pair;
import com.solrovia.bp.view.TopNavigationBar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserGalleryForProductActivity extends BaseActivity {
    /**
     * These keys name the intent extras and are reused as the bundle keys in onSaveInstanceState.
     */
    public static final String EXTRA_PRODUCT_ID = "com.solrovia.bp.activity.UserGalleryForProductActivity.EXTRA_PRODUCT_ID";
    public static final String EXTRA_MIN_VAL = "com.solrovia.bp.activity.UserGalleryForProductActivity.EXTRA_MIN_VAL";
    public static final String EXTRA_MAX_VAL = "com.solrovia.bp.activity.UserGalleryForProductActivity.EXTRA_MAX_VAL";
    public static final String EXTRA_NEED_CROPPING = "com.solrovia.bp.activity.UserGalleryForProductActivity.EXTRA_NEED_CROPPING";
    public static final String EXTRA_CROPPING_PROPERTIES = "com.solrovia.bp.activity.UserGalleryForProductActivity.EXTRA_CROPPING_PROPERTIES";
    public static final String EXTRA_TOTAL_PRICE = "com.solrovia.bp.activity.UserGalleryForProductActivity.EXTRA_TOTAL_PRICE";
    public static final String EXTRA_JSON_OPTIONS = "com.solrovia.bp.activity.UserGalleryForProductActivity.EXTRA_JSON_OPTIONS";

    /**
     * Request code for ImageCroppingActivity; onActivityResult acts only on results carrying it.
     */
    private static final int REQUEST_CROPPING_IMAGE = 1;

    TopNavigationBar topNavigationBar;
    private RecyclerView mProductsRecyclerView;
    private Spinner spinnerFolder;
    private Button btnSelectAll;
    private TextView textSelectDescription;
    private TextView textSelectedValue;

    /**
     * Each pair is (index into userInfo.images, index into that entry's files); a grid position
     * indexes this list.
     */
    private List<Pair<Integer, Integer>> listImages;
    private long mProductId;
    /**
     * Inclusive limits on how many images may be selected; a maximum of 0 is replaced by the image
     * count in refreshGallery.
     */
    private int mMinValue;
    private int mMaxValue;
    private double mTotalPrice;

    /**
     * Read from the intent on every create and not written to the saved state.
     */
    private boolean mNeedCropping;
    private int mCroppingProperties;
    private String mSelectedText;
    private String mSelectedDescription;
    private String mSelectedDescriptionHtmlFormat;

    /**
     * Adapter positions of the selected images, shared by the adapter, its holders, onAddToCart
     * and addToCart; as a set it has no order and ignores duplicates.
     */
    @NonNull
    private Set<Integer> checkedPositions = new HashSet<>();
    /**
     * JSON object text, parsed into the cart request only when not null.
     */
    private String mOptions;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (WZApplication.photographerInfo.isEnglishVersion())
            setContentView(R.layout.activity_gallery_for_product);
        else
            setContentView(R.layout.activity_gallery_for_product_rtl);

        // Returns before any layout set-up, so nothing below reads userInfo when no user is logged
        // in.
        if (WZApplication.userInfo == null || !WZApplication.userInfo.isLogined()) {
            startOver();
            return;
        }
        // After recreation the values come from the saved bundle rather than the intent.
        if (savedInstanceState == null) {
            mProductId = getIntent().getLongExtra(EXTRA_PRODUCT_ID, -1);
            mMinValue = getIntent().getIntExtra(EXTRA_MIN_VAL, 0);
            mMaxValue = getIntent().getIntExtra(EXTRA_MAX_VAL, 0);
            mOptions = getIntent().getStringExtra(EXTRA_JSON_OPTIONS);
            mTotalPrice = getIntent().getDoubleExtra(EXTRA_TOTAL_PRICE, 0);
        } else {
            mProductId = savedInstanceState.getLong(EXTRA_PRODUCT_ID);
            mMinValue = savedInstanceState.getInt(EXTRA_MIN_VAL);
            mMaxValue = savedInstanceState.getInt(EXTRA_MAX_VAL);
            mOptions = savedInstanceState.getString(EXTRA_JSON_OPTIONS);
            mTotalPrice = savedInstanceState.getDouble(EXTRA_TOTAL_PRICE);
        }
        mNeedCropping = getIntent().getBooleanExtra(EXTRA_NEED_CROPPING, false);
        mCroppingProperties = getIntent().getIntExtra(EXTRA_CROPPING_PROPERTIES, 0);
        // -1 is the default used when the intent carries no product id.
        if(mProductId == -1){
            finish();
        }
        // Bold label followed by %s, which later receives the selected count.
        mSelectedText = "<b>" + WZApplication.photographerInfo.txtSelected + ":</b> %s";
        topNavigationBar = findViewById(R.id.top_nav_bar);
        textSelectDescription = findViewById(R.id.text_select_description);
        textSelectedValue = findViewById(R.id.text_selected_value);
        mProductsRecyclerView = findViewById(R.id.folder_grid);
        btnSelectAll = findViewById(R.id.button_select_all);
        btnSelectAll.setText(WZApplication.photographerInfo.txtAll);
        // The adapter is attached only in refreshGallery, so before the first onResume the null
        // check makes this button do nothing.
        btnSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecyclerView.Adapter adapter = mProductsRecyclerView.getAdapter();
                if(adapter != null)
                    ((GalleryRecyclerViewAdapter)adapter).selectAll();
            }
        });
        spinnerFolder = findViewById(R.id.spinner_folder);
        ((Button)findViewById(R.id.btn_add_cart)).setText(WZApplication.photographerInfo.txtAddToCart);
        mProductsRecyclerView.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));
        initLayout();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(EXTRA_PRODUCT_ID, mProductId);
        outState.putInt(EXTRA_MIN_VAL, mMinValue);
        outState.putInt(EXTRA_MAX_VAL, mMaxValue);
        outState.putString(EXTRA_JSON_OPTIONS, mOptions);
        outState.putDouble(EXTRA_TOTAL_PRICE, mTotalPrice);
    }

    /**
     * Rebuilt on every resume from userInfo.images; checkedPositions is kept across rebuilds, so
     * positions chosen earlier are shown checked again when bound.
     */
    private void refreshGallery() {

        listImages = new ArrayList<>();
        // Example: two folders with 2 and 3 files give (0,0),(0,1),(1,0),(1,1),(1,2), so positions
        // 0 to 4.
        for (int i = 0; i < WZApplication.userInfo.images.size(); i++) {
            for (int j = 0; j < WZApplication.userInfo.images.get(i).files.size(); j++) {
                listImages.add(Pair.create(i, j));
            }
        }
        // With no maximum given, the cap becomes the image count, five in the example above.
        if (mMaxValue == 0)
            mMaxValue = listImages.size();
        // The plain text is used for toasts and the bold variant for the label; {min} and {max}
        // are the placeholders replaced.
        mSelectedDescription = WZApplication.photographerInfo.txtselectUpFrom.replace("{min}", "" + mMinValue).replace("{max}", "" + mMaxValue);
        mSelectedDescriptionHtmlFormat = WZApplication.photographerInfo.txtselectUpFrom.replace("{min}", "<b>" + mMinValue + "</b>").replace("{max}", "<b>" + mMaxValue + "</b>");
        textSelectDescription.setText(Html.fromHtml(mSelectedDescriptionHtmlFormat));
        // The counter label is reset to 0 here regardless of what checkedPositions holds.
        textSelectedValue.setText(Html.fromHtml(String.format(mSelectedText, 0)));
        mProductsRecyclerView.setAdapter(new GalleryRecyclerViewAdapter(getActivity(), listImages));
    }

    /**
     * Swaps the back arrow and drawer icons between sides to match the language layout.
     */
    public void initLayout() {
        topNavigationBar = findViewById(R.id.top_nav_bar);
        if (WZApplication.photographerInfo.isEnglishVersion()) {
            topNavigationBar.setLeftImage(R.drawable.back_arrow, WZApplication.photographerInfo.titleFontColor);
            topNavigationBar.setRightImage(R.drawable.ic_button_drawer, WZApplication.photographerInfo.titleFontColor);
        } else {
            topNavigationBar.setLeftImage(R.drawable.ic_button_drawer, WZApplication.photographerInfo.titleFontColor);
            topNavigationBar.setRightImage(R.drawable.back_arrow, WZApplication.photographerInfo.titleFontColor);
        }
        topNavigationBar.setTitle(WZApplication.photographerInfo.txtShoppingCart);

        // The folder spinner holds one fixed entry.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, new String[]{"Select folder..."});
        spinnerFolder.setAdapter(adapter);
        // Calls the base class handler for the left top button with no view.
        onTopLeftClick(null);
    }

    @Override
    public void onTopRightClick(View v) {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        application.handleScreenTrackingAnalytics("UserGalleryForProductActivity");
        // Runs on every resume, including the return from the cropping screen.
        refreshGallery();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from the cropping screen is handled; its rectangle is copied
        // into JSON with keys x, y, width and height.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CROPPING_IMAGE) {
            int width = data.getIntExtra("width", 0);
            int height = data.getIntExtra("height", 0);
            int fromX = data.getIntExtra("fromX", 0);
            int fromY = data.getIntExtra("fromY", 0);
            double finalPrice = data.getDoubleExtra("finalPrice", 0);

            JSONObject croppingData = new JSONObject();
            try {
                croppingData.put("x", fromX);
                croppingData.put("y", fromY);
                croppingData.put("width", width);
                croppingData.put("height", height);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The price returned by the cropping screen replaces mTotalPrice for this cart entry.
            addToCart(croppingData, finalPrice);
        }
    }

    public void onAddToCart(View view) {
        int checkedSize = checkedPositions.size();
        // Both limits are inclusive: with min 1 and max 3, 0 or 4 selections show the description
        // toast and stop here.
        if (checkedSize < mMinValue || checkedSize > mMaxValue) {
            Toast.makeText(getActivity(), mSelectedDescription, Toast.LENGTH_SHORT).show();
            return;
        }
        // Cropping applies only when exactly one image is picked; a multi-image pick skips it even
        // when mNeedCropping is set.
        if (mNeedCropping && checkedSize == 1) {
            String image = "";
            // With one element in the set, the first iterator value is the chosen position.
            if (checkedPositions.iterator().hasNext()) {
                int pos = checkedPositions.iterator().next();
                Pair<Integer, Integer> imagePair = listImages.get(pos);
                image = WZApplication.userInfo.images.get(imagePair.first).files.get(imagePair.second);
            }
            Intent intent = new Intent(this, ImageCroppingActivity.class);
            intent.putExtra("image", image);
            intent.putExtra("croppingProperty", mCroppingProperties);
            intent.putExtra("productId", mProductId);
            intent.putExtra("positionProduct", 0);
            intent.putExtra("startPrice", mTotalPrice);
            startActivityForResult(intent, REQUEST_CROPPING_IMAGE);
        } else {
            addToCart(null, mTotalPrice);
        }
    }

    /**
     * The cart request is built and sent only inside the properties callback, so saving waits for
     * that response.
     */
    private void addToCart(final JSONObject croppingData, final double finalPrice) {
        // The count is captured now, but the set itself is read later when the callback runs.
        final int checkedSize = checkedPositions.size();

        GetPropertiesTask getPropertiesTask = new GetPropertiesTask(getActivity(), mProductId, true, new GetPropertiesTask.OnGetPropertieslistener() {
            @Override
            public void onResponse(ArrayList<OptionInfo> options, ArrayList<OptionPriceInfo> extraPrices, ColorItem selectedColor, double basePrice) {

                JSONObject pricePlanJsonData = new JSONObject();
                try {
                    pricePlanJsonData.put("uguid", WZApplication.userInfo.GUID);
                    // The product id is sent as a decimal string.
                    pricePlanJsonData.put("productID", String.format("%d", mProductId));
                    pricePlanJsonData.put("count", 1);
                    pricePlanJsonData.put("totalPrice", finalPrice);
                    pricePlanJsonData.put("variant", "{}");
                    if(mOptions != null) {
                        pricePlanJsonData.put("options", new JSONObject(mOptions));
                    }
                    // One image goes under "picture" as a single path; any other count, including
                    // zero, goes under "pictures" as the array text wrapped in braces and stored
                    // as a string.
                    if (checkedSize == 1) {
                        if (checkedPositions.iterator().hasNext()) {
                            int pos = checkedPositions.iterator().next();
                            Pair<Integer, Integer> imagePair = listImages.get(pos);
                            pricePlanJsonData.put("picture", WZApplication.userInfo.images.get(imagePair.first).files.get(imagePair.second));
                        }
                    } else {
                        JSONArray pictures = new JSONArray();
                        for (int pos : checkedPositions) {
                            Pair<Integer, Integer> imagePair = listImages.get(pos);
                            pictures.put(WZApplication.userInfo.images.get(imagePair.first).files.get(imagePair.second));
                        }
                        pricePlanJsonData.put("pictures", "{" + pictures.toString() + "}");
                    }
                    if (croppingData != null) {
                        pricePlanJsonData.put("croppingData", croppingData);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SaveProductInCartTask saveProductInCartTask = new SaveProductInCartTask(getActivity(), pricePlanJsonData, true, new SaveProductInCartTask.OnSaveProductInCartListner() {
                    @Override
                    public void OnSaveProductInCart(boolean success) {
                        // On failure the screen stays open with the selection intact.
                        if (!success)
                            return;
                        application.handleEventTrackingAnalytics("UserProduct", "Add Product To Cart", String.format("ProductID: %s Price:%.2f", mProductId + "", finalPrice));
                        // This screen is closed before the cart activity is started.
                        finish();
                        Intent cartActivity = new Intent(getActivity(), UserCartActivity.class);
                        startActivity(cartActivity);
                    }
                });
                saveProductInCartTask.execute();
            }
        });
        getPropertiesTask.execute();
    }

    /**
     * Holders keep no selection state of their own; bind reads checkedPositions, so recycled views
     * take the right checked state.
     */
    private class GalleryRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final Context mContext;
        private final List<Pair<Integer, Integer>> listImages;

        public GalleryRecyclerViewAdapter(Context context, List<Pair<Integer, Integer>> images) {
            mContext = context;
            listImages = images;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_product_gallery, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ViewHolder)holder).bind(listImages.get(position));
        }

        @Override
        public int getItemCount() {
            return (listImages == null ? 0 : listImages.size());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Toggles between all and none: if the images outnumber the maximum (7 images, max 5) only
         * a toast is shown; if every position is already selected the set is cleared, otherwise
         * every position is added.
         */
        public void selectAll() {
            if(listImages.size() > mMaxValue) {
                Toast.makeText(getActivity(), mSelectedDescription, Toast.LENGTH_SHORT).show();
                return;
            }
            if (checkedPositions.size() == listImages.size())
                checkedPositions.clear();
            else
                for (int i = 0, size = listImages.size(); i < size; i++) {
                    checkedPositions.add(i);
                }
            // Rebinding visible items runs bind, whose setChecked calls refresh the borders and
            // counter.
            notifyDataSetChanged();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            private final ImageView ivImage;
            private final CheckBox checked;
            private final View layoutContainer;

            public ViewHolder(View v) {
                super(v);
                ivImage = v.findViewById(R.id.image_view);
                checked = v.findViewById(R.id.checkbox);
                layoutContainer = v.findViewById(R.id.layout_container);
                ivImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the image toggles the box, but adding is refused once the
                        // selection is at the maximum; removing is always allowed.
                        if (!checked.isChecked()
                                && checkedPositions.size() >= mMaxValue) {
                            Toast.makeText(getActivity(), mSelectedDescription, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        checked.setChecked(!checked.isChecked());
                    }
                });

                checked.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The box has already toggled and the change listener has added this
                        // position before onClick runs, so a count above the maximum means this
                        // tap went over it; unchecking removes the position again through the
                        // listener.
                        if (checked.isChecked()
                                && checkedPositions.size() > mMaxValue) {
                            Toast.makeText(getActivity(), mSelectedDescription, Toast.LENGTH_SHORT).show();
                            checked.setChecked(false);
                            return;
                        }
                    }
                });

                checked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The only place checkedPositions changes for single items, keeping the
                        // set, the green border and the counter label in step.
                        if (isChecked) {
                            checkedPositions.add(getAdapterPosition());
                            layoutContainer.setBackgroundResource(R.drawable.green_border_rectangle_selected_images);
                        } else {
                            checkedPositions.remove(getAdapterPosition());
                            layoutContainer.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                        }
                        textSelectedValue.setText(Html.fromHtml(String.format(mSelectedText, checkedPositions.size())));
                    }
                });
            }

            /**
             * Loads the file path with Picasso into the image view with a transparent placeholder
             * and stores the pair as the item view's tag.
             */
            public void bind(Pair<Integer, Integer> imagePair) {
                String image = WZApplication.userInfo.images.get(imagePair.first).files.get(imagePair.second);
                int indexDot = image.lastIndexOf(".");
                image = image.substring(0, indexDot) + image.substring(indexDot);
                MyLog.d("Image = %s",image);
                itemView.setTag(imagePair);
                Picasso
                        .with(mContext)
                        .load(image)
                        .placeholder(android.R.color.transparent)
                        .into(ivImage);
                // setChecked fires the change listener only when the state differs, and the border
                // always follows the box, so a reused view ends with a matching border and an
                // unchanged set.
                if (checkedPositions.contains(getAdapterPosition()))
                    checked.setChecked(true);
                else
                    checked.setChecked(false);
            }
        }
    }
}
