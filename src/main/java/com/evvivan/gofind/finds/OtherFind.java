/*
 * Records a new find from a LastFind passed in the launching intent. The user sets a description,
 * notes, a date and photos from the camera or gallery, and Finish saves them as a database Item.
 * Three fields are shared across callbacks and restored by onCreate after onSaveInstanceState
 * stores them: date (changed by onDateSet, read at save), imageArrayList (filled by
 * createThumbnail) and mCurrentMediaPath (set before the camera starts, read when it returns). The
 * result stays RESULT_CANCELED unless an Item is created.
 */
package com.evvivan.gofind.finds;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvivan.gofind.R;
import com.evvivan.gofind.base.BaseActivity;
import com.evvivan.gofind.constants.Constants;
import com.evvivan.gofind.database.DatabaseManager;
import com.evvivan.gofind.database.Item;
import com.evvivan.gofind.database.ItemCreationException;
import com.evvivan.gofind.util.AttachmentUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One onClick serves the date, camera, gallery and finish buttons, and onDateSet receives the
 * picker's choice.
 */
public class OtherFind extends BaseActivity implements OnClickListener, OnDateSetListener
{
    private static final String TAG = "evvivan_" + OtherFind.class.getSimpleName();
    private static final int REQUEST_TAKE_PHOTO = 1;
    private static final int REQUEST_PICK_PHOTO = 2;
    private static final String IMAGE_TEMP_NAME = "evvivan-find.jpg";
    private static final String IMAGE_FOLDER_NAME = "/finds/";
    /**
     * java.util.Date counts years from 1900 while DatePickerDialog uses full years, so 2024 is
     * stored as 124.
     */
    private static final int DATE_YEAR_OFFSET = 1900;
    /**
     * Day first, zero-padded: 5 March 2024 is shown as 05/03/2024.
     */
    private final SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
    private DatePickerDialog dateDialog;
    private TextView dateText;
    private Date date;
    private EditText what;
    private EditText notes;
    private LastFind find;
    private ImageButton photo;
    private ImageButton gallery;
    /**
     * Camera output file, recorded before the camera starts so the REQUEST_TAKE_PHOTO result knows
     * where the picture was written.
     */
    private String mCurrentMediaPath;
    private ScrollView scrollView;
    private LinearLayout thumbnailContainer;
    /**
     * Paths are listed in the order their thumbnails were added, and only paths whose bitmap
     * loaded are listed.
     */
    private List<String> imageArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Set first so that leaving by Back reports cancel; only a completed save sets RESULT_OK.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.other_find);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        Intent intent = getIntent();
        // The intent must carry a LastFind under this key; the description and the coordinates
        // used at save come from it.
        find = (LastFind) intent.getExtras().getSerializable("evvivan.find.data.serializable");

        setCustomTitle(R.string.generic_find_title);
        what = (EditText) findViewById(R.id.what);

        String desc = find.getDescription();
        if (desc != null)
        {
            what.setText(desc);
            find.setDescription(desc);
        }

        notes = (EditText) findViewById(R.id.notes);
        dateText = (TextView) findViewById(R.id.date);
        // The find date defaults to now, or on recreation to the date saved in onSaveInstanceState.
        // It is shown and stored until the user picks another date.
        final long dateInMillis = (savedInstanceState == null) ? Calendar.getInstance(Locale.getDefault()).getTimeInMillis() : savedInstanceState.getLong("find_date");
        // Keeps the LastFind's date in step with the shown date before any save.
        find.setDt(dateInMillis);
        date = new Date(dateInMillis);
        dateText.setText(formatter.format(date));
        // Date.getMonth is zero-based like the dialog's month, and getDate is the day of the
        // month.
        dateDialog = new DatePickerDialog(this, this, date.getYear()+DATE_YEAR_OFFSET, date.getMonth(), date.getDate());
        final File storageDir = new File(getExternalCacheDir() + IMAGE_FOLDER_NAME);
        if (!storageDir.exists())
        {
            storageDir.mkdirs();
        }
        findViewById(R.id.select_date).setOnClickListener(this);

        photo = (ImageButton) findViewById(R.id.camera);
        gallery = (ImageButton) findViewById(R.id.gallery);
        photo.setOnClickListener(this);
        gallery.setOnClickListener(this);
        findViewById(R.id.finish).setOnClickListener(this);
        thumbnailContainer = (LinearLayout) findViewById(R.id.thumbnail_container);
        // On recreation, e.g. while the camera is open, the camera's file and the photos added so
        // far come back from onSaveInstanceState.
        if (savedInstanceState != null)
        {
            mCurrentMediaPath = savedInstanceState.getString("current_media_path");
            // The list starts empty on recreation and createThumbnail re-adds each path, so
            // nothing is doubled; a path whose bitmap no longer loads is dropped.
            for (String src : savedInstanceState.getStringArrayList("image_list"))
            {
                createThumbnail(src);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putLong("find_date", date.getTime());
        outState.putString("current_media_path", mCurrentMediaPath);
        // Copied into an ArrayList because putStringArrayList takes that type.
        outState.putStringArrayList("image_list", new ArrayList<>(imageArrayList));
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        // The camera wrote to the file given as EXTRA_OUTPUT, so the result intent is not read.
        if ((requestCode == REQUEST_TAKE_PHOTO) && (resultCode == RESULT_OK))
        {
            createThumbnail(mCurrentMediaPath);
        }
        else if ((requestCode == REQUEST_PICK_PHOTO ) && (resultCode == RESULT_OK))
        {
            final Uri selectedImageUri = data.getData();
            // The picked image is copied into a new app image file, and the thumbnail and the
            // saved list use the copy's path.
            final String imagePath = getRealPathFromURI(selectedImageUri);
            Log.i(TAG, "picked photo: " + imagePath);
            try
            {
                //create new copy of image.
                final File copyFrom = new File(imagePath);
                final File copyTo = AttachmentUtil.createImageFile(this);
                AttachmentUtil.copyFile(copyFrom,copyTo);
                createThumbnail(copyTo.getAbsolutePath());
            }
            catch (IOException e)
            {
                // On a failed copy, the picked image is not attached.
                e.printStackTrace();
            }
        }
}

    /**
     * Create thumbnail image
     * @param imagePath image path to be added to thumbnail
     */
    private void createThumbnail(String imagePath)
    {
        // If no bitmap can be read, nothing is shown and the path is not recorded.
        final Bitmap imageBitmap = AttachmentUtil.getBitmap(imagePath);
        if (imageBitmap != null)
        {
            final ImageView img = (ImageView) getLayoutInflater().inflate(R.layout.layout_find_image, thumbnailContainer, false);
            img.setImageBitmap(imageBitmap);
            img.setRotation(AttachmentUtil.getRotation(imagePath));
            // Adding only after the bitmap loads keeps the list and the container's children the
            // same length.
            imageArrayList.add(imagePath);
            for (String src : imageArrayList)
            {
                Log.i(TAG, "  >> "+ src);
            }
            thumbnailContainer.addView(img);
            final int numThumbs = thumbnailContainer.getChildCount();
            // With a limit of 5, the fifth thumbnail disables both attachment buttons; nothing in
            // this class enables them again.
            if (numThumbs >= Constants.MAX_NUM_IMAGES)
            {
                enableDisableAttachmentButton(false);
            }
        }

    }

    /**
     * Resolves a content URI through its MediaStore DATA column. If the resolver returns no
     * cursor, no row or no DATA value, the URI's own path is used.
     */
    private String getRealPathFromURI(final Uri contentURI)
    {
        final String result;
        // A null projection returns every column, so the DATA column can be looked up by name.
        final Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
        if (cursor == null)
        { // No content provider result, fall back to the URI path
            result = contentURI.getPath();
        }
        else
        {
            // The getCount check below covers an empty cursor, where moveToFirst leaves no row to
            // read.
            cursor.moveToFirst();
            final int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            result = (cursor.getCount() > 0 && idx >= 0 && !cursor.isNull(idx)) ? cursor.getString(idx) : contentURI.getPath();
            cursor.close();
        }
        return result;
    }

    /**
     * Disabled buttons are dimmed to 0.1 alpha, and enabled ones are fully opaque.
     */
    private void enableDisableAttachmentButton(final boolean enabled)
    {
        photo.setEnabled(enabled);
        gallery.setEnabled(enabled);
        if (enabled)
        {
            photo.setAlpha(1.0f);
            gallery.setAlpha(1.0f);
        }
        else
        {
            photo.setAlpha(0.1f);
            gallery.setAlpha(0.1f);
        }
    }

    @Override
    public void onClick(final View v)
    {
        switch (v.getId())
        {
        case R.id.select_date:
            dateDialog.show();
            break;
        case R.id.camera:
            startCameraForResult();
            break;
        case R.id.gallery:
            startGalleryForResult();
            break;
        case R.id.finish:
            Log.i(TAG, "FINISH PRESSED");
            // An empty description blocks the save: a toast is shown, and the field gets focus
            // with the view scrolled to the top.
            if (what.getText().toString().length() == 0)
            {
                Toast.makeText(this, R.string.other_find_error_message_no_description, Toast.LENGTH_LONG).show();
                what.requestFocus();
                scrollView.scrollTo(0, 0);
            }
            else
            {
                //Save the find with the set date.
                find.setDt(date.getTime());
                find.setNotes(notes.getText().toString());
                find.setDescription(what.getText().toString());
                find.setImages(imageArrayList);
                try
                {
                    // The Item is created from the description and the LastFind's latitude and
                    // longitude; failure raises ItemCreationException.
                    final Item item = DatabaseManager.getInstance().createItem(find.getDescription(), find.getLat(), find.getLon());
                    item.setFindDate(find.getDt());
                    item.setNotes(find.getNotes());
                    // The image call is skipped when no photos were attached.
                    if (imageArrayList.size() > 0)
                    {
                        DatabaseManager.getInstance().saveImages(item.getItemID(), imageArrayList);
                    }
                    // The toast depends on the update, but once the Item exists the activity
                    // finishes with RESULT_OK either way.
                    if (DatabaseManager.getInstance().updateItem(item))
                    {
                        Toast.makeText(getApplicationContext(), R.string.find_saved, Toast.LENGTH_SHORT).show();
                    }
                    setResult(RESULT_OK);
                    finish();
                }
                catch (final ItemCreationException e)
                {
                    // The activity stays open and its result stays RESULT_CANCELED.
                    Log.d(TAG, "Unable to save item");

                }
            }
            break;
        }
    }


    @Override
    public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth)
    {
        Log.i(TAG, String.format("year:%d, month:%d, day:%d", year, monthOfYear, dayOfMonth));
        // Mutates the shared date field in place, so the save reads the picked date. The year is
        // stored relative to 1900. The day goes to 1 first, so a month shorter than the old day
        // cannot roll the date over into the next month.
        date.setDate(1);
        // Example: the old date is 31 Jan 2024 and 29 Feb 2024 is picked (month 1). Without the
        // reset, setMonth(1) gives 31 Feb, which rolls to 2 Mar, and the result becomes 29 Mar.
        // With it the steps are 1 Jan, 1 Feb, 29 Feb.
        date.setYear(year-DATE_YEAR_OFFSET);
        date.setMonth(monthOfYear); //months are posted as 0 indexed
        date.setDate(dayOfMonth);
        setDate(date);
    }

    /**
     * The LastFind's time and the label both come from the same Date instance that Finish reads.
     */
    private void setDate(final Date date)
    {
        find.setDt(date.getTime());
        dateText.setText(formatter.format(date));
    }

    private void startCameraForResult()
    {
        //Check if camera is available
        final Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no camera app handles the intent, the tap does nothing.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null)
        {
            //Get path to save image
            File photoFile = null;
            try
            {
                photoFile = AttachmentUtil.createImageFile(this);
                mCurrentMediaPath = photoFile.getAbsolutePath();
            }
            catch (IOException ex)
            {
            }

            // Continue only if the File was successfully created
            if (photoFile != null)
            {
                // The camera writes the picture into this file instead of returning it in the
                // result.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        }
    }

    private void startGalleryForResult()
    {
        // The result's getData holds the URI of the chosen image, which onActivityResult resolves
        // to a path.
        final Intent getImageFromGalleryIntent = new Intent(Intent.ACTION_PICK);
        getImageFromGalleryIntent.setType("image/*");
        startActivityForResult(getImageFromGalleryIntent, REQUEST_PICK_PHOTO);
    }
}
