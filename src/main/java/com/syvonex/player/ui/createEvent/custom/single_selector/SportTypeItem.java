/*
 * Builds the sport-type choices for the single selector, each a SportType with a localized label
 * and a drawable icon that the adapter shows tinted. The filtered builder can disable the whole
 * list. Unlike EventTypeItem it keeps identity equality, so two separately built lists share no
 * equal items; the adapter's selectItem compares values instead.
 */
package com.syvonex.player.ui.createEvent.custom.single_selector;

import com.syvonex.player.R;
import com.syvonex.player.core.presentation.model.SportType;

import app.storage.StringProvider;

import java.util.LinkedList;
import java.util.List;

public class SportTypeItem extends SelectionItem<SportType> {

    /**
     * iconResId must be a drawable resource; the adapter hides the icon only when it equals -1.
     */
    public SportTypeItem(SportType value, String label, int iconResId) {
        super(value, label, iconResId);
    }

    /**
     * Returns seventeen enabled items in display order, each label fetched through stringProvider,
     * and every call creates new item objects.
     */
    public static List<SportTypeItem> buildSportTypes(StringProvider stringProvider) {
        List<SportTypeItem> items = new LinkedList<>();
        // SportType.SOCCER is paired with the football icon, the only entry whose drawable name
        // differs from its enum name.
        items.add(new SportTypeItem(SportType.SOCCER,
                stringProvider.getString(R.string.create_event_button_soccer),
                R.drawable.icv_event_sport_type_football));
        items.add(new SportTypeItem(SportType.BASKETBALL,
                stringProvider.getString(R.string.create_event_button_basketball),
                R.drawable.icv_event_sport_type_basketball));
        items.add(new SportTypeItem(SportType.HANDBALL,
                stringProvider.getString(R.string.create_event_button_handball),
                R.drawable.icv_event_sport_type_handball));
        items.add(new SportTypeItem(SportType.RUGBY,
                stringProvider.getString(R.string.create_event_button_rugby),
                R.drawable.icv_event_sport_type_rugby));
        items.add(new SportTypeItem(SportType.VOLLEYBALL,
                stringProvider.getString(R.string.create_event_button_volleyball),
                R.drawable.icv_event_sport_type_volleyball));
        items.add(new SportTypeItem(SportType.BEACH_VOLLEYBALL,
                stringProvider.getString(R.string.create_event_button_beach_volleyball),
                R.drawable.icv_event_sport_type_beach_volleyball));
        items.add(new SportTypeItem(SportType.AMERICAN_FOOTBALL,
                stringProvider.getString(R.string.create_event_button_american_football),
                R.drawable.icv_event_sport_type_american_football));
        items.add(new SportTypeItem(SportType.HOCKEY,
                stringProvider.getString(R.string.create_event_button_hockey),
                R.drawable.icv_event_sport_type_hockey));
        items.add(new SportTypeItem(SportType.FIELD_HOCKEY,
                stringProvider.getString(R.string.create_event_button_field_hockey),
                R.drawable.icv_event_sport_type_field_hockey));
        items.add(new SportTypeItem(SportType.FUTSAL,
                stringProvider.getString(R.string.create_event_button_futsal),
                R.drawable.icv_event_sport_type_futsal));
        items.add(new SportTypeItem(SportType.ROLLER_HOCKEY,
                stringProvider.getString(R.string.create_event_button_roller_hockey),
                R.drawable.icv_event_sport_type_roller_hockey));
        items.add(new SportTypeItem(SportType.WRESTLING,
                stringProvider.getString(R.string.create_event_button_wrestling),
                R.drawable.icv_event_sport_type_wrestling));
        items.add(new SportTypeItem(SportType.GYMNASTIC,
                stringProvider.getString(R.string.create_event_button_gymnastic),
                R.drawable.icv_event_sport_type_gymnastic));
        items.add(new SportTypeItem(SportType.LACROSSE,
                stringProvider.getString(R.string.create_event_button_lacrosse),
                R.drawable.icv_event_sport_type_lacrosse));
        items.add(new SportTypeItem(SportType.BASEBALL,
                stringProvider.getString(R.string.create_event_button_baseball),
                R.drawable.icv_event_sport_type_baseball));
        items.add(new SportTypeItem(SportType.SNOOKER,
                stringProvider.getString(R.string.create_event_button_snooker),
                R.drawable.icv_event_sport_type_snooker));
        // OTHER stays last; EventTypeItem.buildFilteredEventTypes disables all event types when
        // this sport is chosen.
        items.add(new SportTypeItem(SportType.OTHER,
                stringProvider.getString(R.string.create_event_button_other),
                R.drawable.icv_event_sport_type_other));
        // Returns the LinkedList itself; the adapter copies its elements into its own list.
        return items;
    }

    /**
     * Unlike the event-type builder this takes no sport to filter on; disableAll is the only thing
     * that changes the result.
     */
    public static List<SportTypeItem> buildFilteredSportTypes(StringProvider stringProvider, boolean disableAll) {
        List<SportTypeItem> items = SportTypeItem.buildSportTypes(stringProvider);
        // With disableAll false every item keeps the enabled default of true.
        if (disableAll) {
            // Disabled items still show, but the adapter gives them no click handler and elevation
            // 2.
            for (SelectionItem selectionItem : items) {
                selectionItem.setEnabled(false);
            }
        }
        return items;
    }

}
