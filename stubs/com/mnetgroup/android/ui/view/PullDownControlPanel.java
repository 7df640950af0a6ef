// Stand-in for the pull-down control panel view library (not served by any registry here): a plain
// column of buttons, one per PanelButton, each showing the value the app gives it.
package com.mnetgroup.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Shows the detector's controls as buttons and reports presses to its listener.
 */
public class PullDownControlPanel extends LinearLayout {

    public enum PanelButton {
        BACKLIGHT_TOGGLE,
        DISCRIM_MASK,
        PINPOINT_MODE_TOGGLE,
        SENSITIVITY_UP,
        SENSITIVITY_DOWN,
        VOLUME_UP,
        VOLUME_DOWN
    }

    public interface OnPanelButtonListener {
        void onPanelButtonPressed(PanelButton button);
    }

    private OnPanelButtonListener listener;

    public PullDownControlPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (final PanelButton panelButton : PanelButton.values()) {
            Button button = new Button(context);
            button.setTag(panelButton);
            button.setText(panelButton.name());
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPanelButtonPressed(panelButton);
                    }
                }
            });
            addView(button);
        }
    }

    public void setOnPanelButtonListener(OnPanelButtonListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the given value on the button, after the button's name.
     */
    public void setValue(PanelButton panelButton, Object value) {
        ((Button) findViewWithTag(panelButton)).setText(panelButton.name() + ": " + value);
    }
}
