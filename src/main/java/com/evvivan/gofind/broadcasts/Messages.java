/*
 * Holds string constants and nothing else. No code in the class reads them, so each value matters
 * only as exact text that code elsewhere must share when it sends or matches one. They fall into
 * groups: backlight choices, connection and tab-bar state, location updates, found and skipped
 * coins, rings and other items, a find summary and a search request.
 */
package com.evvivan.gofind.broadcasts;

public class Messages {

    public static final String EVVIVAN_BACKLIGHT_CUSTOM_ONE_SELECTED = "com.smartphonedev.evvivan.broadcasts.Messages.backlight.custom.one";
    public static final String EVVIVAN_BACKLIGHT_CUSTOM_TWO_SELECTED = "com.smartphonedev.evvivan.broadcasts.Messages.backlight.custom.two";
    public static final String EVVIVAN_BACKLIGHT_CUSTOM_THREE_SELECTED = "com.smartphonedev.evvivan.broadcasts.Messages.backlight.custom.three";
    public static final String EVVIVAN_BACKLIGHT_OPTION_ONE = "com.smartphonedev.evvivan.broadcasts.Messages.backlight.option.one";
    public static final String EVVIVAN_BACKLIGHT_OPTION_TWO = "com.smartphonedev.evvivan.broadcasts.Messages.backlight.option.two";
    public static final String EVVIVAN_BACKLIGHT_OPTION_THREE = "com.smartphonedev.evvivan.broadcasts.Messages.backlight.option.three";
    /**
     * The separators are not uniform: most values use dots, while the location and found values
     * use underscores. No value can be built reliably by joining a shared prefix to a suffix.
     */
    public static final String EVVIVAN_BLUETOOTH_CONNECTED = "com.smartphonedev.evvivan.broadcasts.Messages.bluetooth.connected";
    public static final String EVVIVAN_TABBAR_SWITCH_STATE = "com.smartphonedev.evvivan.broadcasts.Messages.tabbar.switch.state";
    public static final String EVVIVAN_LOCATION_UPDATE = "com.smartphonedev.evvivan.broadcasts.Messages.location_update";
    public static final String EVVIVAN_COIN_FOUND = "com.smartphonedev.evvivan.broadcasts.Messages.found_coin";
    public static final String EVVIVAN_RING_FOUND = "com.smartphonedev.evvivan.broadcasts.Messages.found_ring";
    public static final String EVVIVAN_ITEM_FOUND = "com.smartphonedev.evvivan.broadcasts.Messages.found_item";

    /**
     * A skipped value is not its found value plus a suffix. Found uses found_coin while skipped
     * uses found.coin.skipped, so the two groups must be matched separately.
     */
    public static final String EVVIVAN_COIN_SKIPPED = "com.smartphonedev.evvivan.broadcasts.Messages.found.coin.skipped";
    public static final String EVVIVAN_RING_SKIPPED = "com.smartphonedev.evvivan.broadcasts.Messages.found.ring.skipped";
    public static final String EVVIVAN_ITEM_SKIPPED = "com.smartphonedev.evvivan.broadcasts.Messages.found.item.skipped";

    public static final String EVVIVAN_FIND_SUMMARY = "com.smartphonedev.evvivan.broadcasts.Messages.find.summary";

    public static final String EVVIVAN_SEARCH_FOR_ITEM = "com.smartphonedev.evvivan.broadcasts.Messages.search.for.item";
}
