/*
 * Shows one image file in a zoomable GestureImageView, with the file name as the label and the
 * title. The path and an optional delete flag come from the intent extras on a fresh start, or
 * from the saved state on recreation; with no path the activity closes at once. When the flag is
 * set, the menu's delete item opens a confirmation dialog. Confirming returns RESULT_OK with the
 * path under "photo_delete_path" and closes; this class never removes the file itself.
 */
package com.evvivan.gofind.finds;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evvivan.gofind.R;
import com.evvivan.gofind.base.BaseActivity;
import com.evvivan.gofind.util.AttachmentUtil;
import com.polites.android.GestureImageView;

public class PhotoPreview extends BaseActivity {
    private static final String TAG = PhotoPreview.class.getSimpleName();

    /**
     * These keys name the intent extras and also the saved-state entries, so both sources are read
     * the same way.
     */
    private static final String EXTRA_PHOTO_SRC = "photo_src";
    private static final String EXTRA_PHOTO_DELETE_ENABLED = "photo_delete_enabled";

    private String imagePath;
    private boolean hasDeleteButton = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);

        // A fresh start reads the path and delete flag from extras. Recreation reads both from
        // the state saved in onSaveInstanceState.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                // A null path here leads to finish() below.
                imagePath= null;
            } else {
                imagePath= extras.getString(EXTRA_PHOTO_SRC);
                // When the key is absent, the field keeps its false default and the delete item
                // stays unchanged.
                if(extras.containsKey(EXTRA_PHOTO_DELETE_ENABLED)){
                    hasDeleteButton = extras.getBoolean(EXTRA_PHOTO_DELETE_ENABLED);
                }
            }
        } else {
            imagePath= (String) savedInstanceState.getSerializable(EXTRA_PHOTO_SRC);
            hasDeleteButton = savedInstanceState.getBoolean(EXTRA_PHOTO_DELETE_ENABLED);
        }

        if(imagePath == null) {
            finish();
        } else {
            final GestureImageView iv = (GestureImageView) findViewById(R.id.photo_preview_imageview);
            // Uses the sized overload of getBitmap with 500 for both size arguments, rather than
            // the one-argument form used for thumbnails.
            Bitmap scaledBitmap = AttachmentUtil.getBitmap(imagePath, 500, 500);
            iv.setImageBitmap(scaledBitmap);
            iv.setRotation(AttachmentUtil.getRotation(imagePath));
            final TextView tv = (TextView)findViewById(R.id.photo_preview_label);
            // Keeps the text after the last slash, so "a/b/c.jpg" becomes "c.jpg". A path with no
            // slash gives index -1 + 1 = 0, so the whole path is kept.
            String shortName = imagePath.substring((imagePath.lastIndexOf("/") + 1), imagePath.length());
            tv.setText(shortName);
            setCustomTitle(shortName);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are saved so that a recreated activity shows the same file and the same
        // menu.
        outState.putSerializable(EXTRA_PHOTO_SRC, imagePath);
        outState.putBoolean(EXTRA_PHOTO_DELETE_ENABLED, hasDeleteButton);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_preview, menu);
        // The delete item is made visible only when the flag is true; otherwise it keeps the
        // visibility set by the menu resource.
        if(hasDeleteButton) {
            menu.findItem(R.id.action_delete).setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = true;

        switch (menuItem.getItemId()) {
            case R.id.action_delete:
                Log.i(TAG, "delete...");
                /*Build delete dialog*/
                deleteImagePrompt(imagePath);
                break;
            default:
                handled = super.onOptionsItemSelected(menuItem);
        }
        return handled;
    }

    private void deleteImagePrompt(final String src) {
        final Dialog deleteDialog = new Dialog(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.delete_image_dialog, null);
        //delete_button
        dialogView.findViewById(R.id.delete_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final android.view.View v) {
                deleteDialog.dismiss();
                Log.i(TAG, "delete image " + src);
                Intent data = new Intent();
                // The caller reads the path to delete from this extra.
                data.putExtra("photo_delete_path", src);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        dialogView.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Cancel only closes the dialog, and the preview stays open.
                deleteDialog.dismiss();
            }
        });
        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deleteDialog.setContentView(dialogView);
        deleteDialog.show();
    }
}
