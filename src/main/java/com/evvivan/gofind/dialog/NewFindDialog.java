/*
 * Shows a themed dialog after a find, with coin, other, skip and share buttons, and reports the
 * first tap to the registered listener as a NewFindButton before closing. onCreate inflates the
 * layout, wires every button to onClick and applies the button visibilities chosen by a static pro
 * flag. setPro can be called before or after the dialog is shown, because onCreate applies the
 * cached flag again. setDialogIcon reads the inflated view, so it needs onCreate to have run
 * first.
 */
package com.evvivan.gofind.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.evvivan.gofind.R;

public class NewFindDialog  extends Dialog implements View.OnClickListener{

    private static final String TAG = "evvivan_"+ NewFindDialog.class.getSimpleName();

    /**
     * Static, so a value set through one dialog carries over to every dialog created later in the
     * same process.
     */
    private static boolean isProCached = false;
    /**
     * buttons, proVisibilities and basicVisibilities are parallel arrays read with the same index;
     * pro shows the detection container and hides share, basic does the reverse, and skip stays
     * visible in both.
     */
    private static final int[] buttons = {R.id.found_skip_button, R.id.detection_buttons_container, R.id.found_share_button};
    private static final int[] proVisibilities = {View.VISIBLE, View.VISIBLE, View.GONE};
    private static final int[] basicVisibilities = {View.VISIBLE, View.GONE, View.VISIBLE};

    public enum NewFindButton {
        COINS,
        OTHER,
        SKIP,
        SHARE
    }

    public interface NewFindDialogListener {
        void onNewFindButtonPressed(NewFindButton newFindButton);
    }

    View dialog;
    private NewFindDialogListener listener;

    public NewFindDialog(Context context) {
        this(context, R.style.TextDialog);
    }

    public NewFindDialog(Context context, int theme){
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = LayoutInflater.from(getContext()).inflate(R.layout.new_find_dialog, null);
        ImageView imageView = dialog.findViewById(R.id.found_item_image);
        imageView.setImageResource(R.drawable.new_find_ring);
        setContentView(dialog);
        dialog.findViewById(R.id.found_coin_button).setOnClickListener(this);
        dialog.findViewById(R.id.found_other_button).setOnClickListener(this);
        dialog.findViewById(R.id.found_skip_button).setOnClickListener(this);
        dialog.findViewById(R.id.found_share_button).setOnClickListener(this);
        // Applied here because a setPro call made before onCreate finds no view and only caches
        // the flag.
        setProDialog();
    }

    public void setPro(boolean isPro) {
        isProCached = isPro;
        setProDialog();
    }

    private void setProDialog() {
        // dialog stays null until onCreate inflates the layout, so the visibilities are only
        // stored until then.
        if (dialog != null) {
            int[] visibilities = isProCached ? proVisibilities: basicVisibilities;
            for(int i = 0; i < buttons.length; i++) {
                View view = dialog.findViewById(buttons[i]);
                if (view != null) {
                    view.setVisibility(visibilities[i]);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // After the first report the listener is cleared, so a later tap before dismissal
        // completes notifies no one; dismiss runs either way.
        if (listener != null) {
            switch (v.getId()){
                case R.id.found_coin_button:
                    listener.onNewFindButtonPressed(NewFindButton.COINS);
                    break;
                case R.id.found_other_button:
                    listener.onNewFindButtonPressed(NewFindButton.OTHER);
                    break;
                case R.id.found_skip_button:
                    listener.onNewFindButtonPressed(NewFindButton.SKIP);
                    break;
                case R.id.found_share_button:
                    listener.onNewFindButtonPressed(NewFindButton.SHARE);
                    break;
            }
            // unregister observer, we don't need it anymore
            listener = null;
        }

        dismiss();
    }

    public void setListener(NewFindDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Needs onCreate to have run, since the images are looked up in the inflated view.
     */
    public void setDialogIcon(int resId, int resId2) {
        ImageView ringImageView = dialog.findViewById(R.id.found_item_image);
        ringImageView.setImageResource(resId);
        ImageView ringImageView2 = dialog.findViewById(R.id.found_item_image2);
        // A resId2 of zero or below hides the second image; only a positive id sets and shows it.
        if (resId2 > 0){
            ringImageView2.setImageResource(resId2);
            ringImageView2.setVisibility(View.VISIBLE);
        } else {
            ringImageView2.setVisibility(View.GONE);
        }
    }
}
