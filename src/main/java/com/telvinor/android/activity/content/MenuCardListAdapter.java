/*
 * Turns a menu of categories into one scrolling list in which each section is a header row
 * followed by its product rows, and binds every row from the category and product data. Positions
 * are mapped by walking the sections in order and subtracting each section's item count plus one
 * for its header. Header rows read menucard at the running section number, and product rows read
 * that category's product list at the index within the section, so the sections must line up one
 * to one with the categories. Tapping a product's price button either adds the product to the cart
 * or opens an inline overlay with size and sidedish inputs. Those input views are kept in
 * sidedishLayouts and sizeLayouts, keyed by category id plus default size id, so a rebind can
 * reattach them to a recycled row. Confirming, cancelling or closing collects the choices, adds
 * the product to the cart when confirming, and collapses the overlay on the UI thread after a 750
 * ms wait.
 */
package com.telvinor.android.activity.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AlphaAnimation;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.telvinor.android.R;
import com.telvinor.android.activity.MenuCardActivity;
import com.telvinor.android.activity.TakeawayActivity;
import com.telvinor.android.activity.dialog.FoodInformationDialog;
import com.telvinor.android.activity.dialog.TakeawayAlertDialog;
import com.telvinor.android.data.Category;
import com.telvinor.android.data.Choice;
import com.telvinor.android.data.DeliveryWindow;
import com.telvinor.android.data.Product;
import com.telvinor.android.deprecateddata.ProductSize;
import com.telvinor.android.data.Sidedish;
import com.telvinor.android.views.TakeawayTextView;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Supplies two row types, header and product. Every method runs on the UI thread except the 750 ms
 * wait inside closeSidedishDialog, which posts its view changes back to the UI thread.
 */
public class MenuCardListAdapter extends BaseAdapter {

    // The list to store the menu card
    private List<Section> sections = new ArrayList<Section>();

    // cache for the already visited sidedish dialogs.
    private HashMap<String, ArrayList<SideDishHolder>> sidedishLayouts = new HashMap<String, ArrayList<SideDishHolder>>();
    /**
     * Size spinner holder for the open overlay, stored under the same key as sidedishLayouts. The
     * price button listener clears both maps before adding its entry, so opening an overlay that
     * way leaves one entry in each map. A row whose key is no longer present shows its overlay
     * closed on the next bind.
     */
    private HashMap<String, SideDishHolder> sizeLayouts = new HashMap<String, SideDishHolder>();

    // section view types
    private static int   TYPE_SECTION_HEADER = 0;
    /**
     * getItemViewType returns these two values and isEnabled compares against the header value.
     * Both must stay below TOTAL_VIEW_TYPES, because ListView uses the type as an index into its
     * pool of recycled views.
     */
    private static int   TYPE_SECTION_ITEM   = 1;
    // total number of view types
    private static int   TOTAL_VIEW_TYPES    = 2;

    /**
     * Caps how many choice names, counted across all sidedishes together, go into a product row's
     * "choice of" summary before the "more" text is added.
     */
    private static final int MAX_CHOICES = 7;

    // The reference to the activity and menucard
    private MenuCardActivity               activity;
    /**
     * Indexed by section number: header and product rows both call menucard.get(sectionIndex), so
     * category order must match the order of the addSection calls.
     */
    private ArrayList<Category> menucard;

    /**
     * Only stores the references. sections starts empty, so getCount is 0 until addSection has
     * been called.
     */
    public MenuCardListAdapter(MenuCardActivity activity, ArrayList<Category> menucard) {
        super();

        this.activity = activity;
        this.menucard = menucard;

    }

    /**
     * Replaces the categories and drops every section and both overlay caches. The caller must add
     * the sections for the new menu again. This method does not call notifyDataSetChanged.
     */
    public void resetMenucard(ArrayList<Category> menu) {
        menucard = menu;
        sections = new ArrayList<Section>();
        sidedishLayouts = new HashMap<String, ArrayList<SideDishHolder>>();
        sizeLayouts = new HashMap<String, MenuCardListAdapter.SideDishHolder>();
    }

    /**
     * Returns the list reference held by the adapter, which is the one passed in last.
     */
    public ArrayList<Category> getMenucard() {
        return menucard;
    }

    /**
     * Each section takes up count + 1 positions, with the header first. Example with sections of 3
     * and 2 items: position 0 gives the first section, positions 1–3 give items 0–2, position 4
     * becomes 0 in the second section and gives its header, and position 6 becomes 2 there and
     * gives item 1. A position past the end returns null.
     */
    public Object getItem(int position) {
        for(Section section : this.sections) {
            if (position == 0) return section;
            int size = section.adapter.getCount() + 1;
            if (position < size) return section.adapter.getItem(position - 1);

            // otherwise jump into next section
            position -= size;
        }
        return null;
    }

    /**
     * Adds one header per section to the item counts. Example: sections of 3 and 2 items give
     * 3+1+2+1 = 7 rows.
     */
    public int getCount() {
        int total = 0;
        for(Section section : this.sections)
            total += section.adapter.getCount() + 1; // add one for header
        return total;
    }

    /**
     * Always reports false. The per-row rule is in isEnabled.
     */
    public boolean areAllItemsSelectable() {
        return false;
    }

    /**
     * Header rows are disabled, so they take no clicks or selection. A position past the end gets
     * type -1 and counts as enabled.
     */
    @Override
    public boolean isEnabled(int position) {
        return (getItemViewType(position) != MenuCardListAdapter.TYPE_SECTION_HEADER);
    }


    /**
     * Uses the flat position as the id, so ids change whenever sections are added or the menu is
     * reset.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Sections are appended in call order, and that order must follow menucard because getView
     * passes the running section number as the category index. getView casts the inner adapter's
     * items to String.
     */
    public void addSection(String caption, Adapter adapter) {
        sections.add(new Section(caption, adapter));
    }

    /**
     * Same walk as getItem, but it also counts sections. A header row gets the section number as
     * its category index. A product row gets position − 1, its index inside the section, as the
     * index into that category's product list. Example with sections of 3 and 2: position 6 binds
     * product 1 of category 1.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        int sectionnum = 0;
        for(Section section : this.sections) {
            if (position == 0) return getHeaderView(section.caption, sectionnum, convertView, parent);
            int size = section.adapter.getCount() + 1;

            if (position < size) return getProductView((String) section.adapter.getItem(position - 1), position - 1, sectionnum, convertView, parent);

            // otherwise jump into next section
            position -= size;
            sectionnum++;
        }
        return null;
    }

    /**
     * Mirrors the walk in getItem. Positions past the last section return -1.
     */
    @Override
    public int getItemViewType(int position) {
        for(Section section : this.sections) {
            if (position == 0) return TYPE_SECTION_HEADER;
            int size = section.adapter.getCount() + 1;
            if (position < size) return TYPE_SECTION_ITEM;
            // otherwise jump into next section
            position -= size;
        }

        return -1;
    }

    /**
     * Two types keep ListView from handing a header view to a product row. Both binders still
     * check the tag class before reusing a convertView.
     */
    @Override
    public int getViewTypeCount() {
        return TOTAL_VIEW_TYPES;
    }

    /**
     * Binds a category header: image, category-picker button, name, description, availability
     * times, name colour and spoken descriptions. The row view is reused when its tag is a
     * CategoryViewHolder.
     */
    @SuppressLint("InflateParams") public View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
        View v = convertView;
        // With an empty menu a fresh category layout is inflated on every call, convertView is
        // ignored and nothing is bound or tagged.
        if (menucard.size() == 0) {
            LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (activity.isTablet()) v = vi.inflate(R.layout.menu_card_category_tablet, null);
            else v = vi.inflate(R.layout.menu_card_category, null);
        } else {
            final Category current_cat = menucard.get(index);
            CategoryViewHolder holder;
            // Checking the tag class keeps a recycled view of another kind, or one without a
            // holder, from being cast.
            if (v != null && v.getTag() instanceof CategoryViewHolder) {
                holder = (CategoryViewHolder) v.getTag();
            } else {
                LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (activity.isTablet()) v = vi.inflate(R.layout.menu_card_category_tablet, null);
                else v = vi.inflate(R.layout.menu_card_category, null);
                
                v.setWillNotCacheDrawing(true);

                holder = new CategoryViewHolder();
                holder.categoryImageHolder = (View) v.findViewById(R.id.categoryImageHolder);
                holder.categoryImage       = (ImageView) v.findViewById(R.id.categoryImage);
                holder.categoryItem        = (LinearLayout) v.findViewById(R.id.categoryItem);
                holder.categoryName        = (TakeawayTextView) v.findViewById(R.id.txtCategoryName);
                holder.categoryDescription = (TakeawayTextView) v.findViewById(R.id.txtCategoryDescription);
                holder.categoryTimes       = (TakeawayTextView) v.findViewById(R.id.txtCategoryTimes);
                holder.categorySelectButton= (ImageView) v.findViewById(R.id.categorySelectButton);
                holder.dividerLine         = (TakeawayTextView) v.findViewById(R.id.dividerLine);

                // Keeps the divider out of what accessibility services announce.
                ViewCompat.setImportantForAccessibility(holder.dividerLine, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
                
                v.setTag(holder);
            }

            // The image is shown only when a downloader exists and the category has an image URL.
            // The tag is set before load is called, and load receives only the view.
            if (activity.getDataset().getImageDownloader() != null && current_cat.getImageURL() != null) {
                holder.categoryImageHolder.setVisibility(View.VISIBLE);
                holder.categoryImage.setVisibility(View.VISIBLE);
                holder.categoryImage.setTag(activity.getDataset().getTagFactory().build(current_cat.getImageURL(), activity));
                activity.getDataset().getImageDownloader().load(holder.categoryImage);

                // Only the first header gets margin_large above its image. Other headers reset the
                // padding to zero, because recycled views keep it otherwise.
                if (index == 0) {
                    int topPadding = activity.getResources().getDimensionPixelSize(R.dimen.margin_large);
                    holder.categoryImageHolder.setPadding(0, topPadding, 0, 0);
                } else {
                    holder.categoryImageHolder.setPadding(0, 0, 0, 0);
                }
            } else {
                holder.categoryImageHolder.setVisibility(View.GONE);
                holder.categoryImage.setVisibility(View.GONE);
            }
            
            // The outer row is not reported as important for accessibility. categoryItem carries
            // the combined spoken text that is set further down.
            ViewCompat.setImportantForAccessibility(v, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);

            // The display metrics feed the 7-inch check in the next condition.
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // on tablets, we only show this button in portrait mode on large 7 inch devices
            if (activity.getDataset().isTablet() && (!activity.getDataset().is7inchTablet(metrics) || activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)) {
                // On tablets the picker button shows only on a 7-inch device in portrait. Example:
                // a larger tablet in portrait, or a 7-inch device in landscape, hides it, while a
                // phone shows it unless this is the search-result category.
                holder.categorySelectButton.setVisibility(View.GONE);
            } else {
                // The search-result header never gets the category picker.
                if (current_cat.getCatid().equals("SEARCH_RESULT_CATEGORY")) holder.categorySelectButton.setVisibility(View.GONE);
                else {
                    holder.categorySelectButton.setVisibility(View.VISIBLE);
                    // A new listener is set on every bind, replacing the one from the view's
                    // previous use.
                    holder.categorySelectButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.showCategoryPopup();
                        }
                    });
                }
            }

            holder.categoryName.setText(current_cat.getName());
            // The spoken text grows as name, then ", description" and ", times text" when each is
            // present.
            String accessibilityContentDescription = current_cat.getName();

            if (current_cat.getDescription() != null && current_cat.getDescription().length() > 0) {
                holder.categoryDescription.setText(current_cat.getDescription());
                accessibilityContentDescription += ", " + current_cat.getDescription();
                holder.categoryDescription.setVisibility(View.VISIBLE);

                // Final copy of the holder for the anonymous listener.
                final CategoryViewHolder capturedHolder = holder;
                holder.categoryDescription.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getLayout is null before the first layout pass, and then the tap does
                        // nothing. Otherwise showTakeawayDialog is called once for each line that
                        // reports ellipsized characters, showing the full description.
                        Layout l = capturedHolder.categoryDescription.getLayout();
                        if (l != null){
                            int lines = l.getLineCount();
                            if (lines > 0) {
                                for (int i = 0; i < lines; i++) {
                                    if (l.getEllipsisCount(i) > 0) {
                                        activity.showTakeawayDialog(new TakeawayAlertDialog(activity,
                                                    activity.getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title),
                                                    current_cat.getDescription(), null, null),null);
                                    }
                                }
                            }
                        }
                    }
                });

            } else {
                // An empty or null description hides the field.
                holder.categoryDescription.setVisibility(View.GONE);
            }

            // Each window is parsed as "HH:mm:ss", printed as "HH:mm" and joined with ", ".
            // Example: 11:00:00–14:30:00 and 17:00:00–22:00:00 give "11:00-14:30, 17:00-22:00",
            // which replaces "$time" in the localized text. A parse exception is caught, and time
            // then holds only the windows formatted before it.
            if (current_cat.getAvailabilityTimes() != null && current_cat.getAvailabilityTimes().size() > 0) {
                String time = "";
                try {
                    DateFormat dfm = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
                    SimpleDateFormat dfmsimple = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                    for (DeliveryWindow deliveryWindow : current_cat.getAvailabilityTimes()) {
                        if (time.length() > 0)
                            time += ", ";
                        time += dfmsimple.format(dfm.parseObject(deliveryWindow.getStartTime())) + "-" + dfmsimple.format(dfm.parseObject(deliveryWindow.getEndTime()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String text = activity.getString(R.string.menu_page, R.string.menu_section, R.string.menu_category_available_time);
                text = text.replace("$time", time);
                holder.categoryTimes.setText(text);
                holder.categoryTimes.setVisibility(View.VISIBLE);
                accessibilityContentDescription += ", "+text;
            } else {
                // The text is cleared as well as hidden, so a recycled header shows no old times.
                holder.categoryTimes.setText("");
                holder.categoryTimes.setVisibility(View.GONE);
            }

            // Unavailable categories get a grey name, available ones black.
            @SuppressWarnings("deprecation")
            int color      = activity.getResources().getColor(current_cat.isAvailable() ? R.color.black : R.color.takeaway_grey);
            holder.categoryName.setTextColor(color);
            holder.categoryItem.setContentDescription(accessibilityContentDescription);
            
            // The picker's spoken label is the button label, a period, then the hint. It is set
            // even when the button is hidden.
            holder.categorySelectButton.setContentDescription(activity.getString(R.string.accessibility_page, R.string.accessibility_menu_section, R.string.accessibility_menu_categories_button)+"."
                    +activity.getString(R.string.accessibility_page, R.string.accessibility_menu_section, R.string.accessibility_menu_categories_hint));
        }
        // Returns the inflated view when the menu is empty, or the bound or reused view otherwise.
        return v;
    }

    /**
     * Pairs a header caption with the inner adapter whose item count sizes the section. getCount,
     * getItem, getView and getItemViewType all walk these in list order.
     */
    private class Section {
        String caption;
        Adapter adapter;

        Section(String caption, Adapter adapter) {
            this.caption = caption;
            this.adapter = adapter;
        }
    }

    /**
     * Binds one product row and wires its price button, row tap and overlay buttons. The product
     * is menucard[cat].productlist[index]. When the product has no sizes for the current ordering
     * mode, nothing is bound and convertView is returned as passed in.
     */
    @SuppressLint({"NewApi", "InflateParams"}) public View getProductView(String caption, final int index, final int cat, View convertView, ViewGroup parent) {
        View v = convertView;
        // With an empty menu a blank item layout is inflated, ignoring convertView.
        if (menucard.size() == 0) {
            LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (activity.isTablet()) v = vi.inflate(R.layout.menu_card_item_tablet, null);
            else v = vi.inflate(R.layout.menu_card_item, null);
        } else {
            final Category current_category = menucard.get(cat);
            final Product current_product = menucard.get(cat).getProductlist().get(index);
            // Sizes are filtered by ordering mode. The first one acts as the default, and its id
            // forms the overlay cache key used throughout this adapter.
            final ArrayList<ProductSize> sizes = current_product.getProductSizesByMethod(activity.getDataset().getOrderingMode());
            if (!sizes.isEmpty()) {
                final ProductSize default_size = sizes.get(0);
                final ProductViewHolder holder;
                // Only a view whose tag is a ProductViewHolder is reused. A header view or null
                // leads to a fresh inflate.
                if (v != null && v.getTag() instanceof ProductViewHolder) {
                    holder = (ProductViewHolder) v.getTag();
                } else {
                    LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    if (activity.isTablet()) v = vi.inflate(R.layout.menu_card_item_tablet, null);
                    else v = vi.inflate(R.layout.menu_card_item, null);
                    
                    // Turns off the drawing cache for this row view, as for header rows.
                    v.setWillNotCacheDrawing(true);

                    holder = new ProductViewHolder();
                    holder.menucardItem = (LinearLayout) v.findViewById(R.id.menucardItem);
                    holder.productName = (TakeawayTextView) v.findViewById(R.id.txtProductName);
                    holder.productDescription = (TakeawayTextView) v.findViewById(R.id.txtDescription);
                    holder.productChoices = (TakeawayTextView) v.findViewById(R.id.txtChoices);
                    holder.productImage = (ImageView) v.findViewById(R.id.productImage);
                    holder.priceButton = (LinearLayout) v.findViewById(R.id.btnPrice);
                    holder.priceButtonText = (TakeawayTextView) v.findViewById(R.id.btnPriceText);
                    holder.priceButtonImage = (ImageView) v.findViewById(R.id.btnPriceImage);
                    holder.priceButtonDivider = (View) v.findViewById(R.id.btnPriceDivider);
                    holder.foodInfoImage = (ImageView) v.findViewById(R.id.additivesImage);
                    holder.categoryName = (TakeawayTextView) v.findViewById(R.id.txtCategoryName);
                    holder.categoryTimes = (TakeawayTextView) v.findViewById(R.id.txtCategoryTimes);
                    holder.sidedishDialog = (LinearLayout) v.findViewById(R.id.sidedishesDialog);
                    holder.closeSidedishButton = (Button) v.findViewById(R.id.sidedishCloseButton);
                    holder.sidedishContent = (LinearLayout) v.findViewById(R.id.sidedishContent);
                    holder.sizeContent = (LinearLayout) v.findViewById(R.id.sizeContent);
                    holder.sidedishConfirm = (LinearLayout) v.findViewById(R.id.btnSidedishConfirm);
                    holder.sidedishConfirmText = (TakeawayTextView) v.findViewById(R.id.btnConfirmText);
                    holder.sidedishCancel = (TextView) v.findViewById(R.id.btnSidedishCancel);
                    
                    // A freshly inflated row starts with its overlay closed.
                    holder.sidedishDialog.setVisibility(View.GONE);
                    
                    holder.dividerLine = (TakeawayTextView) v.findViewById(R.id.dividerLine);
                    ViewCompat.setImportantForAccessibility(holder.dividerLine, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    
                    v.setTag(holder);
                }
                
                ViewCompat.setImportantForAccessibility(v, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
                
                // Written on every bind, so listeners that capture this holder pass the current
                // category and product indexes to setFocusProduct.
                holder.categoryPosition = cat;
                holder.position = index;

                // The size name is appended only when there is exactly one size with a non-empty
                // name. Example: "Margherita" with the single size "30 cm" becomes "Margherita (30
                // cm)". With several sizes the name stays bare and the overlay spinner lists them.
                String productName = current_product.getName();
                // Display size, if only one size
                if (sizes.size() == 1 && default_size.getName() != null && default_size.getName().length() > 0) {
                    productName += " (" + default_size.getName() + ")";
                }
                holder.productName.setText(productName);

                // The same listener opens the food information dialog from the name and from the
                // icon. In the else branch both are cleared, so a recycled row keeps no listener
                // from another product.
                if (current_product.hasFoodAInfo()) {
                    OnClickListener listener = new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            activity.showTakeawayDialog(new FoodInformationDialog(activity, current_product),null);
                        }
                    };
                    holder.productName.setOnClickListener(listener);
                    holder.foodInfoImage.setOnClickListener(listener);
                    holder.foodInfoImage.setVisibility(View.VISIBLE);
                } else {
                    holder.foodInfoImage.setVisibility(View.GONE);
                    holder.foodInfoImage.setOnClickListener(null);
                    holder.productName.setOnClickListener(null);
                }

                String accessibilityContentDescription = productName;

                // The description comes from the default size, not from the product.
                if (default_size.getProductDescription() != null) {
                    holder.productDescription.setText(default_size.getProductDescription());
                    holder.productDescription.setVisibility(View.VISIBLE);
                    accessibilityContentDescription += ", "+default_size.getProductDescription();
                } else {
                    holder.productDescription.setVisibility(View.GONE);
                }

                if (activity.getDataset().getImageDownloader() != null && current_product.getPhotourl() != null && current_product.getPhotourl().startsWith("http://") && !current_product.getPhotourl().endsWith("?timestamp=")) {
                    holder.productImage.setVisibility(View.VISIBLE);
                    holder.productImage.setTag(activity.getDataset().getTagFactory().build(current_product.getPhotourl(),activity));
                    activity.getDataset().getImageDownloader().load(holder.productImage);
                } else {
                    holder.productImage.setVisibility(View.GONE);
                }

                // Without a sizes list the price comes from the selected size. Otherwise it comes
                // from the first entry in the sizes list. Both are priced for the current ordering
                // mode.
                BigDecimal price;
                if (current_product.getSizesList() == null) {
                    price = current_product.getSelectedSize().getPrice(activity.getDataset().getOrderingMode());
                } else {
                    price = current_product.getSizesList().get(0).getPrice(activity.getDataset().getOrderingMode());
                }

                // getCurrencyInstance turns the amount into the displayed price, which is also
                // appended to the spoken text.
                String priceText = activity.getCurrencyInstance(price);
                holder.priceButtonText.setText(priceText);
                accessibilityContentDescription += ", "+holder.priceButtonText.getText().toString();

                // If the product is available
                if (current_product.getAvailable()) {
                    // The name and description are reset to black, because a recycled row may have
                    // been greyed for an unavailable product.
                    holder.productName.setTextColor(activity.getResources().getColor(R.color.black));
                    holder.productDescription.setTextColor(activity.getResources().getColor(R.color.black));

                    // Final copy of the holder for the click listener.
                    final ProductViewHolder captured_holder = holder;
                    holder.priceButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Parsed as (default size has sidedishes) OR (more than one size AND
                            // overlay not shown). Example: a product with sidedishes always opens
                            // the overlay. With one size and no sidedishes it goes to the cart
                            // directly. With several sizes and no sidedishes it opens the overlay
                            // the first time, and a tap while the overlay is shown reaches the
                            // direct-add branch.
                            if(default_size.getSidedishesList() != null && default_size.getSidedishesList().size() > 0 || (sizes != null && sizes.size() > 1 && !captured_holder.sidedishDialog.isShown())) {
                                // Open the size and sidedish overlay
                                captured_holder.sidedishDialog.setVisibility(View.VISIBLE);

                                // setAlpha exists from API 11. Older devices get the same 50 %
                                // look from a zero-length AlphaAnimation whose fillAfter keeps the
                                // end state.
                                if (Build.VERSION.SDK_INT >= 11) {
                                    captured_holder.priceButton.setAlpha(0.5f);
                                } else {
                                    AlphaAnimation alpha = new AlphaAnimation(0.5F, 0.5F);
                                    alpha.setDuration(0); // Make animation instant
                                    alpha.setFillAfter(true); // Tell it to persist after the animation ends
                                    captured_holder.priceButton.startAnimation(alpha);
                                }

                                // The price button stays inert while the overlay is open.
                                // closeSidedishDialog turns it back on.
                                captured_holder.priceButton.setClickable(false);

                                // Clearing first keeps a single open overlay. Any other row whose
                                // key was dropped here shows its overlay closed when it is
                                // rebound.
                                sidedishLayouts.clear();
                                // The views are built from the selected size's sidedishes but are
                                // stored under the default size's key, the key getView looks up.
                                ArrayList<SideDishHolder> sideDishHolders = getSidedishHolders(current_product);
                                sidedishLayouts.put(current_category.getCatid() + default_size.getSizeid(), sideDishHolders);

                                sizeLayouts.clear();
                                SideDishHolder sizeHolder = getSizeHolder(current_product);
                                sizeLayouts.put(current_category.getCatid() + default_size.getSizeid(), sizeHolder);
                                
                                ((MenuCardContent) activity.getContent()).setFocusProduct(captured_holder.categoryPosition, captured_holder.position, true);

                                // The rebind is what fills the overlay: getView finds the new
                                // cache entry and calls fillSizes and fillSidedishes for this row.
                                notifyDataSetChanged();
                                // With accessibility on, focus moves to the overlay's close
                                // button.
                                if (activity.isAccessibilityEnabled())
                                    captured_holder.closeSidedishButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                            } else if (default_size.getSidedishesList() == null || default_size.getSidedishesList().size() == 0) {
                                // Directly add the product to the shopping cart, no overlay needed.
                                activity.addProductToCart(current_product, captured_holder.productName);
                                // Only reached with no sidedishes. The product is added as is and
                                // the overlay is hidden.
                                captured_holder.sidedishDialog.setVisibility(View.GONE);
                            }
                        }

                    });
                } else {
                    // Unavailable products are greyed and dimmed, but the price button stays
                    // clickable so a tap shows the toast.
                    holder.productName.setTextColor(activity.getResources().getColor(R.color.takeaway_grey));
                    holder.productDescription.setTextColor(activity.getResources().getColor(R.color.takeaway_grey));

                    if (Build.VERSION.SDK_INT >= 11) {
                        holder.priceButton.setAlpha(0.5f);
                    } else {
                        AlphaAnimation alpha = new AlphaAnimation(0.5F, 0.5F);
                        alpha.setDuration(0); // Make animation instant
                        alpha.setFillAfter(true); // Tell it to persist after the animation ends
                        holder.priceButton.startAnimation(alpha);
                    }

                    holder.priceButton.setClickable(true);
                    holder.priceButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // No OnClick listener on unavailable, but we do display a Toast.
                            Toast toast = Toast.makeText(activity, activity.getString(R.string.menu_page, R.string.menu_section, R.string.menu_product_unavailable), Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    });
                }

                final ProductViewHolder capturedHolder = holder;
                // Because this forwards to the price button, a row tap follows the same branches
                // as a price tap, including the toast for unavailable products.
                holder.menucardItem.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Other parts of the menucard item should trigger this too!
                        capturedHolder.priceButton.performClick();
                    }
                });


                // For search results and popular dishes, show the product's category and availability times.
                if (current_category.getCatid().equals("SEARCH_RESULT_CATEGORY") || current_category.getCatid().equals("POPULAR_DISHES_CATEGORY")) {
                    // Search and popular rows mix categories, so each row shows its own category
                    // name and its product-level availability times.
                    holder.categoryName.setVisibility(View.VISIBLE);
                    holder.categoryName.setText(current_product.getCategoryName());

                    // Same "HH:mm:ss" to "HH:mm" formatting as the header. A parse failure keeps
                    // the windows formatted so far.
                    if (current_product.getAvailabilityTimes() != null && current_product.getAvailabilityTimes().size() > 0) {
                        String time = "";
                        try {
                            DateFormat dfm = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
                            SimpleDateFormat dfmsimple = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                            for (DeliveryWindow deliveryWindow : current_product.getAvailabilityTimes()) {
                                if (time.length() > 0) time += ", ";
                                time += dfmsimple.format(dfm.parseObject(deliveryWindow.getStartTime())) + "-" + dfmsimple.format(dfm.parseObject(deliveryWindow.getEndTime()));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String text = activity.getString(R.string.menu_page, R.string.menu_section, R.string.menu_product_available_time);
                        text = text.replace("$time", time);
                        holder.categoryTimes.setText(text);
                        holder.categoryTimes.setVisibility(View.VISIBLE);
                    } else {
                        holder.categoryTimes.setText("");
                        holder.categoryTimes.setVisibility(View.GONE);
                    }

                } else {
                    // Regular category rows hide both fields, since the header already shows them.
                    holder.categoryName.setVisibility(View.GONE);
                    holder.categoryTimes.setVisibility(View.GONE);
                }

                // Show the possible choices text if needed.
                if (current_product.getSelectedSize().getSidedishesList() != null && !current_product.getSelectedSize().getSidedishesList().isEmpty()) {
                    // Lists choice names across the selected size's sidedishes up to MAX_CHOICES.
                    // hasNext is false only after the last choice of the last sidedish. Example:
                    // sidedishes with 4 and 5 choices list 4 + 3 = 7 names, hasNext stays true, no
                    // comma follows the seventh, and the "more" text is appended. One sidedish
                    // with 3 choices gives "a, b, c" with no suffix.
                    int totalChoices = 0;
                    String available_choices = activity.getString(R.string.menu_page, R.string.menu_section, R.string.menu_choice_of);
                    boolean hasNext = false;
                    for (int i = 0; i < current_product.getSelectedSize().getSidedishesList().size() && totalChoices < MAX_CHOICES ; i++) {
                        Sidedish side = current_product.getSelectedSize().getSidedishesList().get(i);
                        if(side.getChoices() != null) {
                            for (int j = 0; j < side.getChoices().size() && totalChoices < MAX_CHOICES; j++) {
                                Choice choice = side.getChoices().get(j);
                                available_choices += choice.getName();

                                totalChoices++;
                                // True unless this is the last choice of the last sidedish. A
                                // comma is added only when another name follows and the cap is not
                                // yet reached.
                                hasNext = !(i >= current_product.getSelectedSize().getSidedishesList().size() - 1 && j >= side.getChoices().size() - 1);
                                if (hasNext && totalChoices < MAX_CHOICES)
                                    available_choices += ", ";
                            }
                        }
                    }
                    if (hasNext)
                        available_choices += activity.getString(R.string.menu_page, R.string.menu_section, R.string.menu_choice_more);

                    holder.productChoices.setText(available_choices);
                    holder.productChoices.setVisibility(View.VISIBLE);
                    // The summary is also spoken as part of the row description.
                    accessibilityContentDescription += ", "+available_choices;
                } else {
                    holder.productChoices.setVisibility(View.GONE);
                }

                // Restore the open dialog from the cache, if any.
                holder.sidedishDialog.setVisibility(View.GONE);
                // Removes views left from this row's previous product. Cached views are detached
                // from their old parent and re-added below.
                holder.sizeContent.removeAllViews();
                holder.sidedishContent.removeAllViews();

                // A cache hit means this product's overlay is open. The overlay is rebuilt from
                // the cached views with the price button dimmed and inert. Sizes are filled before
                // sidedishes, and fillSidedishes ends by refreshing the subtotal.
                if (sidedishLayouts.get(current_category.getCatid() + default_size.getSizeid()) != null) {
                    if (Build.VERSION.SDK_INT >= 11) {
                        holder.priceButton.setAlpha(0.5f);
                    } else {
                        AlphaAnimation alpha = new AlphaAnimation(0.5F, 0.5F);
                        alpha.setDuration(0);
                        alpha.setFillAfter(true);
                        holder.priceButton.startAnimation(alpha);
                    }
                    holder.priceButton.setClickable(false);

                    // sizeLayouts shares the key. A null or text-less holder there makes fillSizes
                    // add nothing.
                    fillSizes(current_category.getCatid(), current_product, holder, sizeLayouts.get(current_category.getCatid() + default_size.getSizeid()));
                    fillSidedishes(current_category.getCatid(), current_product, holder, sidedishLayouts.get(current_category.getCatid() + default_size.getSizeid()));
                    holder.sidedishDialog.setVisibility(View.VISIBLE);
                } else if (current_product.getAvailable()) {
                    if (Build.VERSION.SDK_INT >= 11) {
                        holder.priceButton.setAlpha(1.0f);
                    } else {
                        AlphaAnimation alpha = new AlphaAnimation(1.0F, 1.0F);
                        alpha.setDuration(0);
                        alpha.setFillAfter(true);
                        holder.priceButton.startAnimation(alpha);
                    }
                    holder.priceButton.setClickable(true);
                }

                // The close button and the cancel text both close without adding to the cart. The
                // confirm button below closes with cancel set to false, which adds to the cart.
                holder.closeSidedishButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeSidedishDialog(current_category.getCatid(), current_product, capturedHolder, true);
                    }
                });

                // The cancel label is the dialog close string in lower case.
                holder.sidedishCancel.setText(activity.getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_close).toLowerCase());
                holder.sidedishCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeSidedishDialog(current_category.getCatid(), current_product, capturedHolder, true);
                    }
                });

                holder.sidedishConfirm.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeSidedishDialog(current_category.getCatid(), current_product, capturedHolder, false);
                    }
                });


                // The last product of a category gets bottom padding and no divider. Other rows
                // reset both, since recycled rows keep their earlier state.
                if (index == menucard.get(cat).getProductlist().size() - 1) {
                    int bottomPadding = activity.getResources().getDimensionPixelSize(R.dimen.margin_medium);
                    if (activity.isTablet())
                        bottomPadding = activity.getResources().getDimensionPixelSize(R.dimen.margin_medium);
                    v.setPadding(0, 0, 0, bottomPadding);
                    holder.dividerLine.setVisibility(View.GONE);
                } else {
                    v.setPadding(0, 0, 0, 0);
                    holder.dividerLine.setVisibility(View.VISIBLE);
                }

                // The sidedish hint goes last in the row's spoken description.
                accessibilityContentDescription += ", "+activity.getString(R.string.accessibility_page, R.string.accessibility_menu_section, R.string.accessibility_menu_cell_sidedish_hint);
                holder.menucardItem.setContentDescription(accessibilityContentDescription);
                
                
                // Must run after the overlay visibility above is final, because it reads that
                // visibility to choose the background.
                togglePriceButton(holder, current_product);
            }
        }
        return v;
    }

    
    /**
     * The background is grey and flat while the overlay is visible and blue with shadow otherwise.
     * The icon is the menu icon when the selected size has sidedishes, else the add icon. API 21+
     * uses ContextCompat, API 16+ uses setBackground, and older devices use setBackgroundDrawable.
     */
    private void togglePriceButton(ProductViewHolder holder, final Product current_product) {
    	
        boolean isActive;
        
        // Overlay visibility is the only input for the background choice.
        if(holder.sidedishDialog.getVisibility() == View.VISIBLE) isActive = true;
        else isActive = false;
        
        Drawable addNoSidedish;
        Drawable addSidedish;
        if (Build.VERSION.SDK_INT >= 21) {
        	addNoSidedish = ContextCompat.getDrawable(activity, R.drawable.ic_icon_add_black);
        	addSidedish = ContextCompat.getDrawable(activity, R.drawable.ic_icon_menu_black);
            if(isActive) {
                holder.priceButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.button_state_grey_flat));
            }
            else holder.priceButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.button_state_blue_shadow));
        } else {
        	addNoSidedish = activity.getResources().getDrawable(R.drawable.ic_icon_add_black);
        	addSidedish = activity.getResources().getDrawable(R.drawable.ic_icon_menu_black);
            if(isActive) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    holder.priceButton.setBackground(activity.getResources().getDrawable(R.drawable.button_state_grey_flat));
                } else {
                    holder.priceButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.button_state_grey_flat));
                }
            }
            else {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    holder.priceButton.setBackground(activity.getResources().getDrawable(R.drawable.button_state_blue_shadow));
                } else {
                    holder.priceButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.button_state_blue_shadow));
                }
            }
        }
        
        // The icon follows the selected size, while the overlay decision in getView uses the
        // default size.
        if(current_product.getSelectedSize().getSidedishesList() != null && !current_product.getSelectedSize().getSidedishesList().isEmpty()) {
        	holder.priceButtonImage.setImageDrawable(addSidedish);
        } else holder.priceButtonImage.setImageDrawable(addNoSidedish);
        
    }
    
    
    /**
     * With more than one size, builds a bold name header and a spinner listing every size for the
     * current ordering mode. With one size or none, the holder is returned with textView and
     * spinner null, which fillSizes skips.
     */
    private SideDishHolder getSizeHolder(final Product current_product) {

        SpinnerSideDishHolder sizeHolder = new SpinnerSideDishHolder();
        
        ArrayList<ProductSize> sizes = current_product.getProductSizesByMethod(activity.getDataset().getOrderingMode());
        // With a single size there is nothing to choose, and getView already shows its name after
        // the product name.
        if (sizes.size() > 1) {
            TakeawayTextView textView = new TakeawayTextView(activity);

            sizeHolder.index = 0;
            sizeHolder.textView = textView;

            Spinner spinner = new Spinner(activity);
            spinner.setPadding(0, 0, 0, activity.getResources().getDimensionPixelSize(activity.isTablet() ? R.dimen.medium : R.dimen.small));

            if (Build.VERSION.SDK_INT >= 8) {
            }

            LinearLayout.LayoutParams spinnerLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            spinner.setLayoutParams(spinnerLayoutParams);
            spinner.setBackgroundColor(activity.getResources().getColor(R.color.takeaway_light_grey));

            ArrayList<Pair<String, String>> sizesList = new ArrayList<Pair<String, String>>();
            for (ProductSize size : sizes) {
                String sizeName = size.getName();
                BigDecimal sizePrice;
                // ordering mode 1 is delivery
                if(activity.getDataset().getOrderingMode() == 1) sizePrice = size.getDeliveryPrice();
                else sizePrice = size.getPickupPrice();
                String s;
                // A zero price gives an empty label, so ChoiceAdapter shows no parentheses.
                // Non-zero prices are formatted from abs, so no sign is shown. Example: Small 7.50
                // and Large 0 give ("Small", "7.50" formatted) and ("Large", "").
                if (sizePrice.compareTo(BigDecimal.ZERO) == 0) {
                    s = "";
                } else {
                    s = activity.getCurrencyInstance(sizePrice.abs());
                }

                Pair<String, String> sizeLabel = new Pair<>(sizeName, s);
                sizesList.add(sizeLabel);
            }

            if (activity.isTablet()) {
            	  spinner.setAdapter(new ChoiceAdapter(activity, R.layout.takeaway_spinner_sidedish_selected_tablet , R.layout.menu_card_sidedish_choice_tablet, sizesList));
            } else {
            	  spinner.setAdapter(new ChoiceAdapter(activity, R.layout.takeaway_spinner_sidedish_selected , R.layout.menu_card_sidedish_choice, sizesList));
            }

            // The spinner is kept in the holder so later binds can reattach it with its adapter.
            sizeHolder.spinner = spinner;
        	
        }

        return sizeHolder;
    }
    
    
    /**
     * Adds the product-name header and the size spinner to the overlay. Each view is first removed
     * from any previous parent, because a View can only have one parent and addView would throw
     * otherwise. The spinner's listener changes the product's selected size and rebuilds the
     * sidedish views for it.
     */
    private void fillSizes(final String current_category_id, final Product current_product, final ProductViewHolder holder, SideDishHolder sizeHolder) {
    	if(sizeHolder != null && sizeHolder.textView != null) {
	        TakeawayTextView textView = sizeHolder.textView;
	        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.isTablet() ? activity.getResources().getDimensionPixelSize(R.dimen.h5_tablet) : activity.getResources().getDimensionPixelSize(R.dimen.text_h5) );
	        textView.setTypeface(null, Typeface.BOLD);
	        textView.setText(current_product.getName());
	        if (textView.getParent() instanceof ViewGroup) {
	            ((ViewGroup) textView.getParent()).removeView(textView);
	        }
	        holder.sizeContent.addView(textView);
	
	        final Spinner spinner = ((SpinnerSideDishHolder) sizeHolder).spinner;
	
	        // Every fill puts the spinner back on the first size.
	        spinner.setSelection(0);
	
	        spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
	            public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
	
	                // The spinner's own position equals the index argument. It selects the
	                // matching size on the product for the current ordering mode.
	                int selectedSizeIndex = spinner.getSelectedItemPosition();
	                current_product.setSelectedSize(selectedSizeIndex, activity.getDataset().getOrderingMode());
	
	                // Update sidedishes, as these can differ for sizes.
	                sidedishLayouts.clear();
	                // Sidedishes can differ per size. Picking a size rebuilds their views, drops
	                // earlier choices, and stores them under the default size id, as getView expects.
	                ArrayList<SideDishHolder> sideDishHolders = getSidedishHolders(current_product);
	                sidedishLayouts.put(current_category_id + current_product.getProductSizesByMethod(activity.getDataset().getOrderingMode()).get(0).getSizeid(), sideDishHolders);
	                fillSidedishes(current_category_id, current_product, holder, sideDishHolders);
	                // The subtotal is recomputed with the new size and its freshly built inputs.
	                updateSidedishConfirmButton(current_category_id, current_product, holder);
	            }
	            public void onNothingSelected(AdapterView<?> parent) {}
	        });
	        if (spinner.getParent() instanceof ViewGroup) {
	            ((ViewGroup) spinner.getParent()).removeView(spinner);
	        }
	        holder.sizeContent.addView(spinner);
    	}
    }

    /**
     * Builds one holder per sidedish of the selected size, in list order. fillSidedishes and the
     * subtotal and close code pair holder i with sidedish i. Type "2" becomes a check list, and
     * any other type becomes a spinner. A null sidedish list gives an empty list.
     */
    @SuppressLint("NewApi")
    private ArrayList<SideDishHolder> getSidedishHolders(final Product current_product) {
        ArrayList<Sidedish> sidedishes = current_product.getSelectedSize().getSidedishesList();

        ArrayList<SideDishHolder> sideDishHolders = new ArrayList<SideDishHolder>();
        if (sidedishes != null) {
            for (final Sidedish current_sidedish : sidedishes) {
                TakeawayTextView textView = new TakeawayTextView(activity);

                //  Getting the margin resources
                LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                int marginSizeSidedish = 0;
                // Section headers get a margin_xxSmall gap below. Each whole input block gets the
                // larger gap, medium on tablets and small on phones.
                int marginSizeTextView = activity.getResources().getDimensionPixelSize(R.dimen.margin_xxSmall);

                textView.setText(current_sidedish.getName());

                if (activity.isTablet()) {
                    marginSizeSidedish = activity.getResources().getDimensionPixelSize(R.dimen.medium);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            activity.getResources().getDimensionPixelSize(R.dimen.h5_tablet));

                } else {
                    marginSizeSidedish = activity.getResources().getDimensionPixelSize(R.dimen.small);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            activity.getResources().getDimensionPixelSize(R.dimen.text_h5));

                }
                headerLayoutParams.topMargin = 0;
                headerLayoutParams.bottomMargin = marginSizeTextView;
                headerLayoutParams.gravity = Gravity.CENTER_VERTICAL;
                textView.setLayoutParams(headerLayoutParams);
                textView.setTypeface(null, Typeface.BOLD);

                // type "2" is a check list
                if (current_sidedish.getType().equals("2")) {
                    // The selected list starts empty, so every box is unchecked when the holders
                    // are first built.
                    CheckListSideDishHolder holder = new CheckListSideDishHolder();
                    holder.selected = new ArrayList<Integer>();
                    holder.textView = textView;

                    LinearLayout view = new LinearLayout(activity);
                    LinearLayout.LayoutParams viewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
                    viewLayoutParams.bottomMargin = marginSizeSidedish;
                    view.setLayoutParams(viewLayoutParams);
                    view.setOrientation(LinearLayout.VERTICAL);

                    // One horizontal row per choice, in choice order, holding the toggle, the name
                    // and the price. Code elsewhere reads the toggle as child 0 of row j and maps
                    // it to choice j, so this child order must stay.
                    for (Choice choice : current_sidedish.getChoices()) {
                        final LinearLayout item = new LinearLayout(activity);


                        final LinearLayout.LayoutParams lledgeparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                        if(activity.isTablet()) {
                            lledgeparams.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.medium);
                            lledgeparams.rightMargin = activity.getResources().getDimensionPixelSize(R.dimen.large);
                        } else {
                            lledgeparams.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.small);
                            lledgeparams.rightMargin = activity.getResources().getDimensionPixelSize(R.dimen.medium);
                        }

                        item.setLayoutParams(lledgeparams);
                        item.setOrientation(LinearLayout.HORIZONTAL);

                        final ToggleButton checkbox = new ToggleButton(activity);
                        // Empty on and off texts leave only the checkbox drawable visible.
                        checkbox.setTextOff("");
                        checkbox.setTextOn("");
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            checkbox.setBackground(activity.getResources().getDrawable(R.drawable.menu_card_sidedish_checkbox));
                        } else {
                            checkbox.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.menu_card_sidedish_checkbox));
                        }
                        LinearLayout.LayoutParams paramsTablet, paramsPhone;
                        if(activity.isTablet()) {
                            paramsTablet = new LinearLayout.LayoutParams(activity.getResources().getDimensionPixelSize(R.dimen.xxlarge), activity.getResources().getDimensionPixelSize(R.dimen.xxlarge));
                            paramsTablet.rightMargin = activity.getResources().getDimensionPixelSize(R.dimen.medium);
                            checkbox.setLayoutParams(paramsTablet);
                        } else {
                            paramsPhone = new LinearLayout.LayoutParams(activity.getResources().getDimensionPixelSize(R.dimen.xlarge), activity.getResources().getDimensionPixelSize(R.dimen.xlarge));
                            paramsPhone.rightMargin = activity.getResources().getDimensionPixelSize(R.dimen.medium);
                            checkbox.setLayoutParams(paramsPhone);
                        }

                        // Tapping anywhere in the row flips the toggle, not just the small box.
                        item.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                checkbox.toggle();
                            }
                        });

                        final TakeawayTextView sidedishNameText = new TakeawayTextView(activity);
                        // Zero width with weight 1 lets the name fill the remaining space and
                        // pushes the price to the right end.
                        final LinearLayout.LayoutParams sideDishParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
                            sideDishParams.weight = 1;

                        sidedishNameText.setText(choice.getName());
                        sidedishNameText.setLayoutParams(sideDishParams);

                        final TakeawayTextView sidedishPriceText = new TakeawayTextView(activity);
                        BigDecimal price = choice.getPrice(activity.getDataset().getOrderingMode());
                        String s;
                        // Negative prices show "- " with the absolute amount, zero shows nothing,
                        // and positive prices show "+ ". Example: -0.50 gives "- 0.50" and 1.00
                        // gives "+ 1.00", both in the activity's currency format.
                        if (price.compareTo(BigDecimal.ZERO) < 0) {
                            s = "- "+activity.getCurrencyInstance(price.abs());
                            sidedishPriceText.setText(s);
                        } else if (price.compareTo(BigDecimal.ZERO) == 0) {
                            sidedishPriceText.setText("");
                        } else {
                            s = "+ "+activity.getCurrencyInstance(price);
                            sidedishPriceText.setText(s);
                        }
                        final LinearLayout.LayoutParams priceParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

                        if(activity.isTablet()) {
                            sidedishNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.medium_tablet) );
                            sidedishPriceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.medium_tablet) );
                            priceParams.leftMargin = activity.getResources().getDimensionPixelSize(R.dimen.medium);
                        }
                        else {
                            sidedishNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.text_regular) );
                            sidedishPriceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.text_regular) );
                            priceParams.leftMargin = activity.getResources().getDimensionPixelSize(R.dimen.medium);
                        }
                        sidedishPriceText.setLayoutParams(priceParams);

                        item.addView(checkbox);
                        item.addView(sidedishNameText);
                        item.addView(sidedishPriceText);
                        item.requestLayout();

                        view.addView(item);
                    }

                    // The vertical container is the view fillSidedishes tags and attaches.
                    holder.checkboxLayout = view;

                    sideDishHolders.add(holder);
                } else {

                    SpinnerSideDishHolder holder = new SpinnerSideDishHolder();
                    // A new spinner sidedish starts on its first choice.
                    holder.index = 0;
                    holder.textView = textView;

                    Spinner spinner = new Spinner(activity);

                    if(activity.isTablet()) {
                        spinner.setPadding(0, 0, 0, activity.getResources().getDimensionPixelSize(R.dimen.medium));
                    } else {
                        spinner.setPadding(0, 0, 0, activity.getResources().getDimensionPixelSize(R.dimen.small));
                    }

                    if (Build.VERSION.SDK_INT >= 8) {
                    }

                    LinearLayout.LayoutParams spinnerLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    spinnerLayoutParams.bottomMargin = marginSizeSidedish;
                    spinner.setLayoutParams(spinnerLayoutParams);
                    spinner.setBackgroundColor(activity.getResources().getColor(R.color.takeaway_light_grey));

                    ArrayList<Pair<String, String>> sidedishesList = new ArrayList<Pair<String, String>>();
                    for (Choice choice : current_sidedish.getChoices()) {
                        String choiceName = choice.getName();
                        BigDecimal price = choice.getPrice(activity.getDataset().getOrderingMode());
                        String s;
                        Pair<String, String> choiceLabel;
                        // Same sign rule as the check list but without a space. ChoiceAdapter then
                        // wraps a non-empty label in parentheses. Example: ("Cola", "+1.00") shows
                        // as "Cola (+1.00)".
                        if (price.compareTo(BigDecimal.ZERO) < 0) {
                            s = "-"+activity.getCurrencyInstance(price.abs());
                            choiceLabel = new Pair<>(choiceName, s);
                        } else if (price.compareTo(BigDecimal.ZERO) == 0) {
                            choiceLabel = new Pair<>(choiceName, "");
                        } else {
                            s = "+"+activity.getCurrencyInstance(price);
                            choiceLabel = new Pair<>(choiceName, s);
                        }
                        sidedishesList.add(choiceLabel);
                    }

                    if(activity.isTablet()) {
                        spinner.setAdapter(new ChoiceAdapter(activity, R.layout.takeaway_spinner_sidedish_selected_tablet , R.layout.menu_card_sidedish_choice_tablet, sidedishesList));
                    } else {
                        spinner.setAdapter(new ChoiceAdapter(activity, R.layout.takeaway_spinner_sidedish_selected , R.layout.menu_card_sidedish_choice, sidedishesList));
                    }
                    
                    // The spinner and its adapter live in the holder and are reused on every
                    // rebind.
                    holder.spinner = spinner;
                    
                    sideDishHolders.add(holder);
                }

            }
        }
        return sideDishHolders;
    }
    
    
    /**
     * Attaches the cached sidedish views to the overlay in order and restores their state. Each
     * input container is tagged with category id + selected size id + index, so the subtotal and
     * close code can find it with findViewWithTag. Example: category "12", size "34", index 1
     * gives the tag "12341". sideDishHolders must have an entry for each of the selected size's
     * sidedishes, in the same order.
     */
    private void fillSidedishes(final String current_category_id, final Product current_product, final ProductViewHolder holder, ArrayList<SideDishHolder> sideDishHolders) {

        // Starts from an empty section so repeated fills do not stack views.
        holder.sidedishContent.removeAllViews();
        ArrayList<Sidedish> sidedishes = current_product.getSelectedSize().getSidedishesList();
        if (sidedishes != null) {
            for (int i = 0; i < sidedishes.size(); i++) {
                final int sidedishIndex = i;
                final Sidedish current_sidedish = sidedishes.get(i);
            

                final Spinner spinner;

                TakeawayTextView textView = sideDishHolders.get(sidedishIndex).textView;
                // Header views are cached and may still sit in another row's overlay. They are
                // detached before being added here.
                if(textView.getParent() != null && textView.getParent() instanceof LinearLayout) {
                    LinearLayout parentView = (LinearLayout) textView.getParent();
                    parentView.removeView(textView);
                }
                holder.sidedishContent.addView(textView);

                // type "2" is a check list
                if (current_sidedish.getType().equals("2")) {

                    LinearLayout view = ((CheckListSideDishHolder)sideDishHolders.get(sidedishIndex)).checkboxLayout;
                    // The tag uses the selected size, while the cache key uses the default size.
                    view.setTag(current_category_id + current_product.getSelectedSize().getSizeid() + i);

                    for (int j = 0; j < current_sidedish.getChoices().size(); j++) {
                        final int checkboxIndex = j;
                        // Child 0 of row j is its toggle, as built in getSidedishHolders.
                        ToggleButton box = (ToggleButton) ((LinearLayout)((LinearLayout)view).getChildAt(j)).getChildAt(0);
                        // The checked state comes from the holder's selected indexes, so a rebind
                        // shows the earlier choices.
                        box.setChecked(((CheckListSideDishHolder)sideDishHolders.get(sidedishIndex)).selected.contains(j));
                        box.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // The subtotal reads checked state from the views, not from
                                // selected, so calling it before the list update gives the same
                                // total. Integer.valueOf makes remove(Object) drop the index by
                                // value, whereas remove(int) would remove the entry at that list
                                // position.
                                updateSidedishConfirmButton(current_category_id, current_product, holder);
                                if (isChecked) {
                                    ((CheckListSideDishHolder)sideDishHolders.get(sidedishIndex)).selected.add(checkboxIndex);
                                } else {
                                    ((CheckListSideDishHolder)sideDishHolders.get(sidedishIndex)).selected.remove(Integer.valueOf(checkboxIndex));
                                }
                            }
                        });
                    }

                    if(view.getParent() != null && view.getParent() instanceof LinearLayout) {
                        LinearLayout parentView = (LinearLayout) view.getParent();
                        parentView.removeView(view);
                    }
                    holder.sidedishContent.addView(view);

                } else {


                    spinner = ((SpinnerSideDishHolder)sideDishHolders.get(sidedishIndex)).spinner;

                    // The same tag scheme as the check lists, so the subtotal and close code find
                    // this spinner.
                    spinner.setTag(current_category_id + current_product.getSelectedSize().getSizeid() + i);

                    spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
                        public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
                            // The chosen index is saved in the holder and restored by setSelection
                            // on the next fill.
                            updateSidedishConfirmButton(current_category_id, current_product, holder);
                            ((SpinnerSideDishHolder)sideDishHolders.get(sidedishIndex)).index = index;
                        }
                        public void onNothingSelected(AdapterView<?> parent) {}
                    });
                    spinner.setSelection(((SpinnerSideDishHolder)sideDishHolders.get(sidedishIndex)).index);

                    // Add the cached spinner to the sidedishContent
                    if(spinner.getParent() != null && spinner.getParent() instanceof LinearLayout) {
                        LinearLayout parentView = (LinearLayout) spinner.getParent();
                        parentView.removeView(spinner);
                    }
                    holder.sidedishContent.addView(spinner);
                }
            }
        }
        // Runs after every input is attached, since the lookups by tag search sidedishContent.
        updateSidedishConfirmButton(current_category_id, current_product, holder);
    }

    /**
     * The subtotal is the product price for the ordering mode, plus each checked box's choice
     * price, plus each spinner's selected choice price. Example: base 8.00, checked extras 1.00
     * and 0.50, and a spinner choice of -0.20 give 9.30. A spinner not found by its tag is
     * skipped.
     */
    public void updateSidedishConfirmButton(String current_category_id, Product current_product, ProductViewHolder holder) {
        ArrayList<Sidedish> sidedishes = current_product.getSelectedSize().getSidedishesList();
        BigDecimal subtotal = current_product.getPrice(activity.getDataset().getOrderingMode());
        if (sidedishes != null) {
            for (int i = 0; i < sidedishes.size(); i++) {
                final Sidedish s = sidedishes.get(i);

                if (s.getType().equals("2")) {

                    // Row j's toggle maps to choice j, so a checked box adds that choice's price.
                    LinearLayout checkBoxes = (LinearLayout) holder.sidedishContent.findViewWithTag(current_category_id + current_product.getSelectedSize().getSizeid() + i);
                    for(int j=0;j<checkBoxes.getChildCount();j++) {
                        ToggleButton checkBox = ((ToggleButton) ((LinearLayout) checkBoxes.getChildAt(j)).getChildAt(0));
                        if(checkBox.isChecked()) {
                            subtotal = subtotal.add(s.getChoices().get(j).getPrice(activity.getDataset().getOrderingMode()));
                        }
                    }

                }
                else {
                    Spinner spinner = (Spinner) holder.sidedishContent.findViewWithTag(current_category_id + current_product.getSelectedSize().getSizeid() + i);
                    if (spinner != null) {
                        // The spinner position indexes the sidedish's choice list in the order it
                        // was built.
                        subtotal = subtotal.add(s.getChoices().get(spinner.getSelectedItemPosition()).getPrice(activity.getDataset().getOrderingMode()));
                    }
                }
            }
        }
        // Shown on the confirm button in the activity's currency format.
        holder.sidedishConfirmText.setText(activity.getCurrencyInstance(subtotal));
    }
    
    
    /**
     * Collects the chosen choices from the overlay views in sidedish order: every checked box and
     * each spinner's current choice. If a tagged view is missing, it returns at once, without
     * adding to the cart or collapsing. When not cancelled, it stores the choices on the product
     * and adds it to the cart. It then collapses the overlay after 750 ms.
     */
    @SuppressLint("NewApi")
    private void closeSidedishDialog(final String current_category_id, final Product current_product, final ProductViewHolder holder, boolean cancel) {
        ArrayList<Choice> selectedChoices = new ArrayList<>();
        if (current_product.getSelectedSize().getSidedishesList() != null) {

            ((MenuCardContent)activity.getContent()).setFocusProduct(holder.categoryPosition, holder.position, true);

            ArrayList<Sidedish> availableSidedishes = current_product.getSelectedSize().getSidedishesList();
            for (int i = 0; i < availableSidedishes.size(); i++) {
                Sidedish s = availableSidedishes.get(i);
                if (s.getType().equals("2")) {
                    LinearLayout checkBoxes = (LinearLayout) holder.sidedishContent.findViewWithTag(current_category_id + current_product.getSelectedSize().getSizeid() + i);
                    // An early return also skips the delayed collapse, so the overlay stays open.
                    if(checkBoxes == null) return;
                    for(int j=0;j<checkBoxes.getChildCount();j++) {
                        ToggleButton checkBox = ((ToggleButton) ((LinearLayout) checkBoxes.getChildAt(j)).getChildAt(0));
                        if(checkBox.isChecked()) {
                            selectedChoices.add(s.getChoices().get(j));
                        }
                    }
                }
                else {
                    Spinner spinner = (Spinner) holder.sidedishContent.findViewWithTag(current_category_id + current_product.getSelectedSize().getSizeid() + i);
                    if(spinner == null) return;
                    selectedChoices.add(s.getChoices().get(spinner.getSelectedItemPosition()));
                }
            }
        }

        // Product is being added to the shopping cart
        if (!cancel) {
            // The collected choices are stored on the product before addProductToCart is called.
            current_product.setSelectedChoices(selectedChoices);
            activity.addProductToCart(current_product, holder.productName);
        }

        // Wait a moment before removing the dialog.
        final Thread t = new Thread() {
            // The wait runs on a worker thread so the UI thread is not blocked. An interrupt only
            // ends the wait early.
            public void run() {
                try {
                    sleep(750);
                } catch (InterruptedException e) {
                }
                // The view changes are posted to the UI thread, because Android views may only be
                // changed from there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // When the activity is finishing or the content is no longer added, the
                        // views are left untouched.
                        if (!activity.isFinishing() && activity.getContent().isAdded()) {
                            // Reset the priceButton to enable it again, and collapse the dialog.
                            if (android.os.Build.VERSION.SDK_INT >= 11) {
                                holder.priceButton.setAlpha(1.0f);
                            } else {
                                AlphaAnimation alpha = new AlphaAnimation(1.0F, 1.0F);
                                alpha.setDuration(0);
                                alpha.setFillAfter(true);
                                holder.priceButton.startAnimation(alpha);
                            }
                            holder.priceButton.setClickable(true);
                            // Only the sidedish views are removed here. sizeContent is emptied by
                            // getView on the next bind.
                            holder.sidedishContent.removeAllViews();

                            // Removing the cache entry stops getView from reopening this overlay
                            // the next time the row is rebound. The key uses the default size,
                            // as getView does.
                            if (sidedishLayouts.get(current_category_id + current_product.getProductSizesByMethod(activity.getDataset().getOrderingMode()).get(0).getSizeid()) != null) {
                                sidedishLayouts.remove(current_category_id + current_product.getProductSizesByMethod(activity.getDataset().getOrderingMode()).get(0).getSizeid());
                            }

                            // Hidden before togglePriceButton runs, so the button gets its normal
                            // blue background back.
                            holder.sidedishDialog.setVisibility(View.GONE);

                            if (activity.isAccessibilityEnabled())
                                holder.menucardItem.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);

                            // Also resets the icon to match the selected size's sidedishes.
                            togglePriceButton(holder, current_product);
                        }

                    }
                });
            }
        };
        t.start();
    }

    /**
     * Base for the cached overlay inputs. textView is the bold header that is detached and
     * re-added on each rebind.
     */
    private abstract class SideDishHolder {
        TakeawayTextView textView;
    }

    /**
     * index holds the last selected position and is restored with setSelection. The spinner keeps
     * its adapter across rebinds.
     */
    private class SpinnerSideDishHolder extends SideDishHolder{
        int index;
        Spinner spinner;
    }

    /**
     * checkboxLayout holds one row per choice, with the toggle at child 0. selected holds the
     * indexes of the checked choices, which are restored on the next fill.
     */
    private  class CheckListSideDishHolder extends SideDishHolder{
        LinearLayout checkboxLayout;
        ArrayList<Integer> selected;
    }

    /**
     * Stored in the row's tag. categoryPosition and position are rewritten on each bind. The
     * overlay views found here are where fillSizes and fillSidedishes attach the cached inputs.
     */
    static class ProductViewHolder {
        int               categoryPosition;
        int               position;
        LinearLayout      menucardItem;
        TakeawayTextView  productName;
        TakeawayTextView  productDescription;
        TakeawayTextView  productChoices;
        ImageView         productImage;
        LinearLayout      priceButton;
        TakeawayTextView  priceButtonText;
        ImageView         priceButtonImage;
        View              priceButtonDivider;
        ImageView         foodInfoImage;
        TakeawayTextView  categoryName;
        TakeawayTextView  categoryTimes;
        LinearLayout      sidedishDialog;
        Button            closeSidedishButton;
        LinearLayout      sidedishConfirm;
        TakeawayTextView  sidedishConfirmText;
        TextView          sidedishCancel;
        LinearLayout      sidedishContent;
        LinearLayout      sizeContent;
        TakeawayTextView  dividerLine;
    }

    /**
     * Stored in a header row's tag, so a recycled header skips the findViewById lookups.
     */
    static class CategoryViewHolder {
        View              categoryImageHolder;
        ImageView         categoryImage;
        LinearLayout      categoryItem;
        TakeawayTextView  categoryName;
        TakeawayTextView  categoryDescription;
        TakeawayTextView  categoryTimes;
        ImageView         categorySelectButton;
        TakeawayTextView  dividerLine;
    }

    /**
     * Stored in each spinner row's tag. It holds the choice name and the price label.
     */
    static class ChoiceViewHolder {
        TakeawayTextView  choiceText;
        TakeawayTextView  choicePrice;
    }

    /**
     * Draws a (name, price label) pair with one layout for the closed spinner and another for its
     * dropdown. Both layouts must contain spinnerContentText and spinnerContentPrice.
     */
    private class ChoiceAdapter extends ArrayAdapter<Pair<String, String>> {
        private ArrayList<Pair<String, String>>      items;
        private TakeawayActivity             activity;
        private int                          selectedLayout;
        private int                          dropdownLayout;

        /**
         * The same list goes to ArrayAdapter, which sizes the spinner, and is kept here for
         * drawing.
         */
        public ChoiceAdapter(TakeawayActivity activity, int selectedLayout, int dropdownLayout, ArrayList<Pair<String, String>> items) {
            super(activity, selectedLayout, R.id.spinnerContentText, items);
            this.activity = activity;
            this.items = items;
            this.selectedLayout = selectedLayout;
            this.dropdownLayout = dropdownLayout;
        }

        /**
         * Reuses convertView and its holder when given one, or else inflates the layout and tags a
         * new holder.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent, int layout) {
            View v = convertView;
            final ChoiceViewHolder holder;
            if (v == null) {
                holder = new ChoiceViewHolder();
                LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(layout, null);
                holder.choiceText = (TakeawayTextView) v.findViewById(R.id.spinnerContentText);
                holder.choicePrice = (TakeawayTextView) v.findViewById(R.id.spinnerContentPrice);
                v.setTag(holder);
            } else {
                holder = (ChoiceViewHolder) v.getTag();
            }

            holder.choiceText.setText(items.get(position).first);
            String price = items.get(position).second;
            // An empty label means a zero price and shows nothing. Otherwise the label is wrapped,
            // so "+1.00" becomes " (+1.00)" after the name.
            if (price.length() != 0) {
                holder.choicePrice.setText(" (" + price + ")");
            } else {
                holder.choicePrice.setText("");
            }
            return v;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Dropdown rows use the dropdown layout.
            return getCustomView(position, convertView, parent, dropdownLayout);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The closed spinner uses the selected-item layout.
            return getCustomView(position, convertView, parent, selectedLayout);
        }
    }
}
