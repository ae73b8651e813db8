/*
 * Lists category names for the menu card; when one is picked, it moves the MenuCardContent focus
 * to that category and closes.
 */
package com.telvinor.android.activity.dialog;

import com.telvinor.android.R;
import com.telvinor.android.activity.MenuCardActivity;
import com.telvinor.android.activity.content.MenuCardContent;

import java.util.ArrayList;

public class CategoryDialog extends ListDialog {

    public static final String TAG = "CATEGORY_DIALOG";

    public CategoryDialog(MenuCardActivity activity, ArrayList<String> list) {

        super(activity, activity.getString(R.string.menu_page, R.string.menu_section, R.string.menu_choose_category), "", list);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * pos is the tapped list index, used as the category position, with 0 and false as the other
     * focus arguments.
     */
    @Override
    protected void selectItem(int pos) {

        ((MenuCardContent)activity.getContent()).setFocusProduct(pos, 0, false);

        close();
    }
}
