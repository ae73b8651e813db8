/*
 * Builds the favourites list when onCreate asks for the content. It reads the current country from
 * ConfigRepository, loads that country's favourites at once from FavoriteRepository, and adds one
 * card per favourite, or shows the empty text when there are none. Each favourite's stored cuisine
 * ids are turned into names through the country's cuisine list. Both repositories are injected in
 * the constructor, before getContent() can run.
 */
package com.telvinor.android.activity.dialog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvinor.android.R;
import com.telvinor.android.TakeawayApplication;
import com.telvinor.android.activity.RestaurantListActivity;
import com.telvinor.android.activity.TakeawayActivity;
import com.telvinor.android.common.TextProvider;
import com.telvinor.android.repositories.config.ConfigRepository;
import com.telvinor.android.repositories.config.country.Country;
import com.telvinor.android.repositories.config.country.Cuisine;
import com.telvinor.android.repositories.enums.Language;
import com.telvinor.android.repositories.favorite.FavoriteRepository;
import com.telvinor.android.repositories.favorite.model.NewFavorite;
import com.telvinor.android.ui.widget.TakeawayFavoriteCardView;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The favourite restaurants of the current country, a card each. A tap on a card opens the
 * restaurant list at the address the favourite was saved for, as its launcher shortcut does.
 */
public class FavoriteDialog extends CleanedTakeawayDialog {

    public static final String TAG = "FAVORITE_DIALOG";

    @Inject
    ConfigRepository configRepository;
    @Inject
    FavoriteRepository favoriteRepository;

    public FavoriteDialog(TakeawayActivity activity) {
        super(activity, TextProvider.get("takeaway", "favorite_dialog", "title"), true, true);
        // The order-flow component fills configRepository and favoriteRepository here, so both are
        // set by the time onCreate calls getContent().
        TakeawayApplication.getOrderFlowComponent().inject(this);
    }

    @SuppressLint("InflateParams")
    @Override
    protected View getContent() {
        View content = LayoutInflater.from(activity).inflate(R.layout.favorite_dialog, null);
        ViewGroup list = content.findViewById(R.id.favoriteList);
        TextView empty = content.findViewById(R.id.favoriteEmpty);

        Country country = configRepository.getCountry().getValue();
        // The favourites are read on the calling thread for the country that is current when the
        // content is built; the cards are not rebuilt if the favourites change later.
        List<NewFavorite> favorites = favoriteRepository.getBlocking(country.getCountryInternalCode());
        empty.setText(TextProvider.get("takeaway", "widget", "no_favorites"));
        // The empty text is always set but is shown only when there are no favourites, in which
        // case the list stays empty.
        empty.setVisibility(favorites.isEmpty() ? View.VISIBLE : View.GONE);

        for (NewFavorite favorite : favorites) {
            TakeawayFavoriteCardView card = new TakeawayFavoriteCardView(activity);
            card.setName(favorite.getName());
            card.setCuisines(getCuisineNames(favorite.getCuisines(), country));
            card.setAddress(favorite.getAddress());
            card.setLogo(favorite.getLogoURL());
            // Screen readers hear the favourite's name and postcode instead of the card's separate
            // views.
            card.setCustomContentDescription(favorite.getName(), favorite.getPostcode());
            card.setOnClickListener(v -> {
                // Each listener captures its own favourite and passes only its id.
                // FLAG_ACTIVITY_CLEAR_TOP makes an existing RestaurantListActivity in the task
                // come forward, finishing the activities above it, instead of stacking a new one.
                activity.startActivity(new Intent(activity, RestaurantListActivity.class)
                        .putExtra("favoriteId", favorite.getId())
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                // Closing after the start means the hosting activity no longer keeps the dialog to
                // show again.
                close();
            });
            list.addView(card);
        }
        return content;
    }

    /**
     * The names of the stored cuisine ids ("1,2") in the current language, e.g. "Pizza, Sushi".
     */
    private String getCuisineNames(String cuisineIds, Country country) {
        // For "1, 2", where the country lists 1 as Pizza and 2 as Sushi, each trimmed id is
        // compared with the cuisine id as text, giving "Pizza, Sushi". Ids the country does not
        // list are dropped, and a repeated id adds its name twice.
        List<String> names = new ArrayList<>();
        if (cuisineIds != null && !cuisineIds.isEmpty()) {
            Language language = configRepository.getCurrentLanguage();
            for (String id : cuisineIds.split(",")) {
                for (Cuisine cuisine : country.getCuisines()) {
                    if (String.valueOf(cuisine.getId()).equals(id.trim())) {
                        String name = cuisine.getName().get(language);
                        // A name missing in the current language falls back to English; if neither
                        // exists, the cuisine is left out.
                        if (name == null) {
                            name = cuisine.getName().get(Language.EN);
                        }
                        if (name != null) {
                            names.add(name);
                        }
                    }
                }
            }
        }
        // Separators go only between names, so a single name stands alone, and null, empty or
        // unmatched ids give an empty text.
        return TextUtils.join(", ", names);
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
