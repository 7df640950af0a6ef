/*
 * Lists the selectable regions, each tied to the string resource for its display name, which
 * getStringId returns.
 */
package com.evvivan.gofind.finds;

import com.evvivan.gofind.R;

public enum Region {
    AU(R.string.australia),
    US(R.string.united_state),
    EU(R.string.europe),
    UK(R.string.united_kingdom),
    RU(R.string.russia),
    CN(R.string.china),
    TW(R.string.taiwan),
    KR(R.string.republic_of_korea),
    JP(R.string.japan),
    IN(R.string.india),
    PH(R.string.philippines),
    MY(R.string.malaysia),
    Other(R.string.other_region);

    private int stringId;

    /**
     * Each constant passes its R.string id here, once, when the enum is initialised.
     */
    Region(int stringId) {
        this.stringId = stringId;
    }

    public int getStringId() {
        return stringId;
    }
}
