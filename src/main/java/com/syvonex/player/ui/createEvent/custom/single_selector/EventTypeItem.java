/*
 * Builds the event-type choices for the single selector, each an EventType paired with a localized
 * label, and can disable all of them at once. Equality compares only the wrapped EventType, so
 * items from separate builds match.
 */
package com.syvonex.player.ui.createEvent.custom.single_selector;

import com.syvonex.player.R;
import com.syvonex.player.core.presentation.model.EventType;
import com.syvonex.player.core.presentation.model.SportType;

import app.storage.StringProvider;

import java.util.LinkedList;
import java.util.List;

public class EventTypeItem extends SelectionItem<EventType> {

    public EventTypeItem(EventType value, String label) {
        super(value, label);
    }

    /**
     * Returns three enabled items in fixed order: GAME, TRAINING, OTHER.
     */
    public static List<EventTypeItem> buildEventTypes(StringProvider stringProvider) {

        List<EventTypeItem> items = new LinkedList<>();
        items.add(new EventTypeItem(EventType.GAME, stringProvider.getString(R.string.create_event_button_game)));
        items.add(new EventTypeItem(EventType.TRAINING, stringProvider.getString(R.string.create_event_button_training)));
        items.add(new EventTypeItem(EventType.OTHER, stringProvider.getString(R.string.create_event_button_other)));

        return items;
    }

    public static List<EventTypeItem> buildFilteredEventTypes(StringProvider stringProvider, SportType sportType, boolean disableAll) {
        List<EventTypeItem> items = EventTypeItem.buildEventTypes(stringProvider);


        // Items are disabled when disableAll is set or the sport is OTHER; a null sportType on its
        // own leaves every item enabled.
        if (disableAll || (sportType != null && SportType.OTHER.equals(sportType))) {
            for (SelectionItem item : items) {
                item.setEnabled(false);
            }
        }

        return items;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (o == null || getClass() != o.getClass())
            return false;
        // The class check above guarantees the cast; label and enabled state take no part in
        // equality, and hashCode below follows the same rule.
        SelectionItem<?> that = (SelectionItem<?>) o;

        return value.equals(that.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
