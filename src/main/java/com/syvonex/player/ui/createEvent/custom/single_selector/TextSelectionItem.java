/*
 * A choice whose value is a plain String, with no icon.
 */
package com.syvonex.player.ui.createEvent.custom.single_selector;

public class TextSelectionItem extends SelectionItem<String> {

    public TextSelectionItem(String value, String label) {
        super(value, label);
    }

}
