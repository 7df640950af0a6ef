/*
 * Shows one stored find, looked up by the id passed in the launching intent: its description,
 * notes, date and time, a map centred on its coordinates and a row of photo thumbnails. The
 * options menu opens PastFindEdit for a result, and on success updateItem re-reads the item and
 * rebuilds the thumbnails. Delete asks for confirmation in a dialog, removes the database row and
 * then the item's image files, and returns PastFinds.PAST_FIND_DELETED_CODE. Tapping a thumbnail
 * opens PhotoPreview, and the share view sends a plain-text message. Every handler after onCreate
 * relies on the itemId and item fields that onCreate sets.
 */
package com.evvivan.gofind.finds;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evvivan.gofind.R;
import com.evvivan.gofind.base.BaseActivity;
import com.evvivan.gofind.constants.Constants;
import com.evvivan.gofind.database.Item;
import com.evvivan.gofind.util.AttachmentUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PastFindSummary extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "evvivan_" + PastFindSummary.class.getSimpleName();

    public static final String EXTRA_ITEM_ID = "item_id";
    public static final int REQUEST_EDIT = 0;

    private TextView findDateTextview;
    private Double longitude;
    private Double latitude;
    private Marker marker;
    private GoogleMap googleMap;
    private SharedPreferences evviVanPreferences;
    private TextView descriptionTextView;
    private TextView notesSectionTextView;
    private Button saveButton;
    private List<String> imageArrayList = new ArrayList<String>();
    private final SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
    private final SimpleDateFormat formatterWithTime = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    private LinearLayout thumbnailContainer;
    private long itemId;
    private Item item;

    private static final int IMAGE_WIDTH_DIP = 112;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the screen started with REQUEST_EDIT triggers a re-read;
        // any other request or result goes to the base class.
        if (requestCode == REQUEST_EDIT && resultCode == Activity.RESULT_OK) {
            updateItem();
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.past_find, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Stays true for the two items handled here; for any other id the method returns whatever
        // the base class reports.
        boolean handled = true;

        switch (menuItem.getItemId()) {
            case R.id.action_delete:
                Log.i(TAG, "delete...");
                /*Build delete dialog*/
                deletePrompt();
                break;
            case R.id.action_edit:
                Log.i(TAG, "edit...");
                /*build edit intent*/
                Intent edit = new Intent(PastFindSummary.this, PastFindEdit.class);
                // The edit screen gets the id under the same extra key that onCreate reads here.
                edit.putExtra(PastFindSummary.EXTRA_ITEM_ID, item.getItemID());
                startActivityForResult(edit, PastFindSummary.REQUEST_EDIT);
                break;
            default:
                handled = super.onOptionsItemSelected(menuItem);
        }
        return handled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 is the default when the extra is missing. In that case the activity closes before any
        // view or field is set up.
        itemId = getIntent().getLongExtra(EXTRA_ITEM_ID, -1);
        if (itemId == -1) {
            Log.e(TAG, "Please specify item id");
            finish();
            return;
        }
        // The title, the views, the marker, the share text and the delete path all read this one
        // loaded item.
        item = getDatabaseManager().getItem(itemId);

        setContentView(R.layout.past_find_summary);
        setCustomTitle(item.getDescription());
        descriptionTextView = (TextView) findViewById(R.id.find_summary_description_section);
        descriptionTextView.setText(item.getDescription());

        notesSectionTextView = (TextView) findViewById(R.id.find_summary_notes_section);
        notesSectionTextView.setText(item.getNotes());


        saveButton = (Button) findViewById(R.id.find_summary_save_button);
        saveButton.setVisibility(View.GONE);
        saveButton.setOnClickListener(this);

        findDateTextview = (TextView) findViewById(R.id.find_summary_date_section);
        View shareButton = findViewById(R.id.share);
        shareButton.setOnClickListener(this);
        // getFindDate is used as epoch milliseconds and shown as day/month/year with 24-hour time,
        // the same pattern that updateItem uses.
        findDateTextview.setText(formatterWithTime.format(new Date(item.getFindDate())));

        longitude = item.getLongitude();
        latitude = item.getLatitude();

        // When the fragment yields no map, all map setup is skipped, but the photos below are
        // still loaded.
        googleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.find_map)).getMap();
        if (googleMap != null) {
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            //set the map type based on the saved preference
            evviVanPreferences = getSharedPreferences("Evvivan-mobile", this.MODE_PRIVATE);
            // A missing key falls back to "Map". A stored string that is not the name of a MapType
            // constant makes valueOf throw.
            String mapTypeStr = evviVanPreferences.getString("map_type", "Map");
            Log.i(TAG, "got map type..." + mapTypeStr);
            Constants.MapType nextMapType = Constants.MapType.valueOf(mapTypeStr);
            if (nextMapType == null) {
                nextMapType = Constants.MapType.Map;
            }
            if (nextMapType == Constants.MapType.Map) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            } else if (nextMapType == Constants.MapType.Satellite) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
            // 999.99 marks a find without GPS coordinates
            if (longitude.doubleValue() == Constants.NO_GPS_COORDINATE_VALUE || latitude.doubleValue() == Constants.NO_GPS_COORDINATE_VALUE) {
                findViewById(R.id.no_gps_coordinates).setVisibility(View.VISIBLE);
                googleMap.getUiSettings().setAllGesturesEnabled(false);
            } else {
                // The zoom is applied first and the centre second. Both are immediate camera moves
                // with no animation.
                googleMap.moveCamera(CameraUpdateFactory.zoomTo(14f));
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude)));
                // The marker is added only once the map has finished loading. The callback reads
                // the latitude and longitude fields as they are at that moment.
                googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        if (longitude != null && latitude != null) {
                            LatLng latLng = new LatLng(latitude, longitude);
                            marker = googleMap.addMarker(new MarkerOptions()
                                    .position(latLng)
                                    .title(item.getDescription())
                                    .icon(BitmapDescriptorFactory
                                            .fromResource(R.drawable.map_find_location)));
                        } else {
                            Log.d(TAG, "Lat or Long is wrong");
                        }
                    }
                });
            }
        }

        updatePhotos();
    }

    /**
     * Each call fetches the image paths again and clears the container first, so the repeat call
     * from updateItem does not duplicate thumbnails. A path whose bitmap comes back null is logged
     * and left out.
     */
    private void updatePhotos() {
        /*Setup the thumbnails for images*/
        imageArrayList = getDatabaseManager().getImageList(itemId);
        thumbnailContainer = (LinearLayout) findViewById(R.id.thumbnail_container);
        thumbnailContainer.removeAllViews();

        for (final String src : imageArrayList) {
            Log.i(TAG, "  >> " + src);
            Bitmap imageBitmap = AttachmentUtil.getBitmap(src);
            if (imageBitmap != null) {
                // The view is inflated against the container for its layout params but not
                // attached, so the explicit addView below is the only attach.
                final ImageView img = (ImageView) getLayoutInflater().inflate(R.layout.layout_find_image, thumbnailContainer, false);

                img.setImageBitmap(imageBitmap);
                // Each thumbnail is turned by the rotation that AttachmentUtil reports for its own
                // file.
                img.setRotation(AttachmentUtil.getRotation(src));
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i(TAG, "show the pic..." + src);

                        //pop open the fullsize photo preview
                        Intent previewIntent = new Intent(PastFindSummary.this, PhotoPreview.class);
                        // The key matches PhotoPreview's source extra. No delete flag is sent, so
                        // the preview opens without its delete item.
                        previewIntent.putExtra("photo_src", src);
                        startActivity(previewIntent);
                    }
                });
                thumbnailContainer.addView(img);
            }
        }
    }

    /**
     * Re-reads the item after a successful edit. Only the fields change here; the map camera and
     * marker keep their old position. The date is shown with date and time, as in onCreate.
     */
    private void updateItem() {
        item = getDatabaseManager().getItem(itemId);
        setCustomTitle(item.getDescription());
        descriptionTextView.setText(item.getDescription());
        notesSectionTextView.setText(item.getNotes());
        findDateTextview.setText(formatterWithTime.format(new Date(item.getFindDate())));
        longitude = item.getLongitude();
        latitude = item.getLatitude();
        updatePhotos();
    }

    @Override
    public void onClick(View v) {
        // Only the share view is handled. Clicks from any other view fall through with no effect.
        switch (v.getId()) {
            case R.id.share:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, getShareText());
                sendIntent.setType("text/plain");
                // A chooser is built for each share, so the user picks a target every time.
                startActivity(Intent.createChooser(sendIntent, getResources()
                        .getText(R.string.share_dialog_title)));
        }
    }

    private void deletePrompt() {
        final Dialog deleteDialog = new Dialog(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.delete_find_dialog, null);
        //delete_button
        dialogView.findViewById(R.id.delete_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final android.view.View v) {
                deleteDialog.dismiss();
                Log.i(TAG, "now delete the item from the Db and any images (not from gallery)");
                // The paths are read before the row is removed. Files are deleted only when
                // deleteItem reports success, and a file that fails to delete is logged while the
                // loop goes on with the rest.
                List<String> imageList = getDatabaseManager().getImageList(itemId);
                if (getDatabaseManager().deleteItem(item)) {
                    for (String imagePath : imageList) {
                        boolean deleted = AttachmentUtil.deleteFile(imagePath);
                        if (!deleted) {
                            Log.e(TAG, String.format("file: %s not deleted", imagePath));
                        }
                    }
                    // PastFinds reloads its list when this code comes back for its detail request.
                    setResult(PastFinds.PAST_FIND_DELETED_CODE);
                    finish();
                } else {
                    // On failure the dialog is already closed and the activity stays open, showing
                    // the item.
                    Log.i(TAG, "some kind of error happened....");
                }
            }
        });

        dialogView.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                deleteDialog.dismiss();
            }
        });
        // The no-title feature has to be requested before setContentView; Android rejects it
        // afterwards.
        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deleteDialog.setContentView(dialogView);
        deleteDialog.show();
    }

    private String getShareText() {
        // The item description is the only format argument passed to the share string.
        return getString(R.string.share_text_format, item.getDescription());
    }
}
