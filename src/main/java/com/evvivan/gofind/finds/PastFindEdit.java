package com.evvivan.gofind.finds;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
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
import com.evvivan.gofind.database.Item;
import com.evvivan.gofind.util.AttachmentUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Edits a stored find, loaded by item ID, reusing the other_find layout. Image removals reach the
 * disk and database only when Save is pressed.
 */
public class PastFindEdit extends BaseActivity implements OnClickListener, OnDateSetListener
{
    private static final String TAG = "evvivan_" + PastFindEdit.class.getSimpleName();
    private static final int REQUEST_TAKE_PHOTO = 1;
    private static final int REQUEST_PICK_PHOTO = 2;
    private static final int REQUEST_DELETE_PHOTO = 3;
    private static final String IMAGE_TEMP_NAME = "evvivan-find.jpg";
    private static final String IMAGE_FOLDER_NAME = "/finds/";
    private static final int DATE_YEAR_OFFSET = 1900;
    public static final String EXTRA_ITEM_ID = "item_id";
    private long itemId;
    private final SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
    private DatePickerDialog dateDialog;
    private TextView dateText;
    private Date date;
    private EditText what;
    private EditText notes;
    private Item item;
    private File imageFile;
    private ImageButton photo;
    private ImageButton gallery;
    private ScrollView scrollView;
    private LinearLayout thumbnailContainer;
    private String mCurrentMediaPath;
    private List<String> currentImageArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Starts as cancelled, so leaving without saving reports RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        // -1 means no ID was passed. This is only logged, and the lookup still runs with -1.
        itemId = getIntent().getLongExtra(EXTRA_ITEM_ID, -1);
        if (itemId == -1)
        {
            Log.e(TAG, "ItemId was not specified");
        }
        item = getDatabaseManager().getItem(itemId);

        setCustomTitle(R.string.edit_find_title);
        setContentView(R.layout.other_find);

        // The buttons must be found before updatePhotos, because createThumbnail enables and
        // disables them.
        photo = (ImageButton) findViewById(R.id.camera);
        gallery = (ImageButton) findViewById(R.id.gallery);
        photo.setOnClickListener(this);
        gallery.setOnClickListener(this);

        // Starts from the stored list. saveImages later compares it with this list to find removed
        // images.
        currentImageArrayList = getDatabaseManager().getImageList(itemId);
        // On recreation, e.g. while the camera is open, the list as edited, the camera's file and
        // a picked date not yet saved come back from onSaveInstanceState.
        if (savedInstanceState != null)
        {
            currentImageArrayList = savedInstanceState.getStringArrayList("image_list");
            mCurrentMediaPath = savedInstanceState.getString("current_media_path");
            item.setFindDate(savedInstanceState.getLong("find_date"));
        }
        updatePhotos();
        // Also sets the button state when the item has no images and createThumbnail never ran.
        enableDisableAttachmentButton();
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        what = (EditText) findViewById(R.id.what);
        what.setText(item.getDescription());
        notes = (EditText) findViewById(R.id.notes);
        notes.setText(item.getNotes());
        dateText = (TextView) findViewById(R.id.date);
        // The date is taken from the item's find date, stored or restored above, so the picker
        // opens on it.
        date = new Date(item.getFindDate());
        dateText.setText(formatter.format(date));
        // Date.getYear() counts from 1900, e.g. 115 + 1900 = 2015. Months are 0-based in both.
        dateDialog = new DatePickerDialog(this, this, date.getYear() + DATE_YEAR_OFFSET, date.getMonth(), date.getDate());
        final File storageDir = new File(getExternalCacheDir() + IMAGE_FOLDER_NAME);
        if (!storageDir.exists())
        {
            storageDir.mkdirs();
        }
        imageFile = new File(storageDir, IMAGE_TEMP_NAME);
        findViewById(R.id.select_date).setOnClickListener(this);
        final Button finish = ((Button) findViewById(R.id.finish));
        finish.setText(R.string.save);
        finish.setOnClickListener(this);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putLong("find_date", item.getFindDate());
        outState.putString("current_media_path", mCurrentMediaPath);
        outState.putStringArrayList("image_list", new ArrayList<>(currentImageArrayList));
    }

    /**
     * Rebuilds every thumbnail from currentImageArrayList. This also looks up thumbnailContainer,
     * which enableDisableAttachmentButton reads.
     */
    private void updatePhotos()
    {
        thumbnailContainer = (LinearLayout) findViewById(R.id.thumbnail_container);
        thumbnailContainer.removeAllViews();
        for (String src : currentImageArrayList)
        {
            Log.i(TAG, "  >> "+ src);
            createThumbnail(src);
        }
    }

    /**
     * Confirmation dialog shown on a long press. Only the delete button removes the image.
     */
    private void deleteImagePrompt(final String src)
    {
        final Dialog deleteDialog = new Dialog(this);
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.delete_image_dialog, null);
        dialogView.findViewById(R.id.delete_button).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                deleteDialog.dismiss();
                Log.i(TAG, "delete image " + src);
                deleteImage(src);
            }
        });
        dialogView.findViewById(R.id.cancel_button).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                deleteDialog.dismiss();
            }
        });
        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deleteDialog.setContentView(dialogView);
        deleteDialog.show();
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        Log.i(TAG, String.format("onActivityResult: RequestCode:%d, ResultCode:%d", requestCode, resultCode));

        // The camera wrote the image to mCurrentMediaPath, set before launch.
        if ((requestCode == REQUEST_TAKE_PHOTO) && (resultCode == RESULT_OK))
        {
            addNewImage(mCurrentMediaPath);
        } else if ((requestCode == REQUEST_PICK_PHOTO )&& (resultCode == RESULT_OK))
        {
            final Uri selectedImageUri = data.getData();
            final String imagePath = getRealPathFromURI(selectedImageUri);
            Log.i(TAG, "picked photo: " + imagePath);
            try
            {
                //create new copy of image.
                final File copyFrom = new File(imagePath);
                // Works on a private copy of the gallery image, so deleting it later never touches
                // the original. If copying throws, nothing is added.
                final File copyTo = AttachmentUtil.createImageFile(this);
                AttachmentUtil.copyFile(copyFrom,copyTo);
                addNewImage(copyTo.getAbsolutePath());
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        else if (requestCode == REQUEST_DELETE_PHOTO && resultCode == RESULT_OK)
        {
            if (data != null)
            {
                // PhotoPreview returns the path to delete under photo_delete_path.
                deleteImage(data.getStringExtra("photo_delete_path"));
            }
        }
    }

    /**
     * Add new image to exsiting list and update the thumbnail, only if image is not present in current list
     * @param imagePath image path
     */
    private void addNewImage(String imagePath)
    {
        if (imagePath != null && !currentImageArrayList.contains(imagePath))
        {
            // The path is added to the list only if its thumbnail was built, keeping the list and
            // the container in step.
            final boolean imageCreated = createThumbnail(imagePath);
            if (imageCreated)
            {
                currentImageArrayList.add(imagePath);
            }
        }
    }

    /**
     * Delete image from existing image list and update the thumbnail
     * @param imagePath image path
     */
    private void deleteImage(String imagePath)
    {
        if (imagePath != null && currentImageArrayList.contains(imagePath))
        {
            // Only the in-memory list changes here; the file is deleted in saveImages on save.
            currentImageArrayList.remove(imagePath);
            updatePhotos();
        }
    }

    /**
     * Create thumbnail image and add it to thumbnail layout, only if image can be generated from image path
     * @param imagePath image path to be added to thumbnail
     */
    private boolean createThumbnail(final String imagePath)
    {
        final Bitmap imageBitmap = AttachmentUtil.getBitmap(imagePath);
        boolean imageCreated = false;
        if (imageBitmap != null)
        {
            // Clicking a thumbnail opens PhotoPreview with delete enabled. A delete there comes
            // back as REQUEST_DELETE_PHOTO.
            final ImageView img = (ImageView) getLayoutInflater().inflate(R.layout.layout_find_image, thumbnailContainer, false);
            img.setImageBitmap(imageBitmap);
            img.setRotation(AttachmentUtil.getRotation(imagePath));
            thumbnailContainer.addView(img);
            //open thumbnail for deletion
            img.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Log.i(TAG, "show the pic..." +imagePath);
                    final Intent i = new Intent(PastFindEdit.this, PhotoPreview.class);
                    i.putExtra("photo_src", imagePath);
                    i.putExtra("photo_delete_enabled", true);
                    startActivityForResult(i, REQUEST_DELETE_PHOTO);
                }
            });
            //delete image from thumbnail after a long click
            img.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    Log.i(TAG, "Initiate delete image dialog");
                    deleteImagePrompt(imagePath);
                    // Consumed, so the click that would open PhotoPreview does not follow
                    return true;
                }
            });
            //restrict user to only 5 images.
            enableDisableAttachmentButton();
            //set returning boolean to true
            imageCreated = true;
        }
        return imageCreated;
    }

    private String getRealPathFromURI(final Uri contentURI)
    {
        final String result;
        final Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
        if (cursor == null)
        { // No content provider result, fall back to the URI path
            result = contentURI.getPath();
        }
        else
        {
            cursor.moveToFirst();
            final int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            // No row, no DATA column or no DATA value falls back to the URI path as well
            result = (cursor.getCount() > 0 && idx >= 0 && !cursor.isNull(idx)) ? cursor.getString(idx) : contentURI.getPath();
            cursor.close();
        }
        return result;
    }

    private void enableDisableAttachmentButton()
    {
        final int numThumbs = thumbnailContainer.getChildCount();
        // Five photos at most: four thumbnails leave the buttons enabled, five disable them.
        final boolean enabled = (numThumbs < Constants.MAX_NUM_IMAGES);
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

    /**
     * Save all the current images in the database.
     * Local copy for deleted (from thumbnail) images will be deleted from disk
     * @return result of saving the image list in the database
     */
    private boolean saveImages()
    {
        //get stored images from the database and find images which have been removed from thumbnail
        final List<String> originalImageList = getDatabaseManager().getImageList(itemId);
        // Only files of images that were stored before this edit and are no longer listed get
        // deleted.
        for(String src : originalImageList)
        {
            if (!currentImageArrayList.contains(src))
            {
                //delete cache file only for deleted images.
                AttachmentUtil.deleteFile(src);
            }
        }
        //save current image list added to thumbnail
        return getDatabaseManager().saveImages(item.getItemID(), currentImageArrayList);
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
            Log.i(TAG, "Save PRESSED");
            if (what.getText().toString().length() == 0)
            {
                Toast.makeText(this, R.string.other_find_error_message_no_description, Toast.LENGTH_LONG).show();
                what.requestFocus();
                scrollView.scrollTo(0, 0);
            }
            else
            {
                //Save the find with the set date.
                item.setDescription(what.getText().toString());
                item.setNotes(notes.getText().toString());
                // Images are saved only after the item update succeeds. The toast needs both to
                // succeed.
                if (getDatabaseManager().updateItem(item))
                {
                    if (saveImages())
                    {
                        Toast.makeText(getApplicationContext(), R.string.find_saved, Toast.LENGTH_SHORT).show();
                    }
                }
                // The result is OK and the screen closes even if either save failed.
                setResult(RESULT_OK);
                finish();
            }
            break;
        }
    }


    @Override
    public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth)
    {
        Log.i(TAG, String.format("year:%d, month:%d, day:%d", year, monthOfYear, dayOfMonth));
        // Mutates the shared date field in place. The year is stored relative to 1900. The day goes
        // to 1 first, so a month shorter than the old day cannot roll the date over into the next
        // month.
        date.setDate(1);
        date.setYear(year-DATE_YEAR_OFFSET);
        date.setMonth(monthOfYear); //months are posted as 0 indexed
        date.setDate(dayOfMonth);
        setDate(date);
    }

    private void setDate(final Date date)
    {
        // Writes the date into the item at once; it reaches the database with updateItem on save.
        item.setFindDate(date.getTime());
        dateText.setText(formatter.format(date));
    }

    private void startCameraForResult()
    {
        //Check if camera is available
        final Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null)
        {
            //Get path to save image
            File photoFile = null;
            try
            {
                photoFile = AttachmentUtil.createImageFile(this);
                // Stored before launch because onActivityResult only receives the request code.
                mCurrentMediaPath = photoFile.getAbsolutePath();
                Log.i(TAG, ">>>>>>>>>>$$$$$$ :" + mCurrentMediaPath);

            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }

            // Continue only if the File was successfully created
            if (photoFile != null)
            {
                // EXTRA_OUTPUT makes the camera save the full image to this file.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        }
    }

    private void startGalleryForResult()
    {
        final Intent getImageFromGalleryIntent = new Intent(Intent.ACTION_PICK);
        getImageFromGalleryIntent.setType("image/*");
        startActivityForResult(getImageFromGalleryIntent, REQUEST_PICK_PHOTO);
    }
}
