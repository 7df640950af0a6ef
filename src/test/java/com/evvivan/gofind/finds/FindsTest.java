/*
 * Exercises the finds screens as a user would, with Robolectric activities over a database that is
 * filled through DatabaseManager's own calls. Helpers play the user and the outside apps:
 * pickFromGallery answers ACTION_PICK, takePhotoAcrossRecreation writes the camera's photo and
 * hands the result to a recreated activity, pickDate drives the date dialog and longPress times a
 * touch. Activities are chained by taking each started intent and building the next activity from
 * it, and results are fed back with receiveResult. The tests check toasts, result codes, list rows
 * and screen text, and what ends up in the database and on disk. rows, text and find read back
 * what the screens show.
 */
package com.evvivan.gofind.finds;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingStandInService;
import com.evvivan.gofind.AppHost;
import com.evvivan.gofind.R;
import com.evvivan.gofind.constants.Constants;
import com.evvivan.gofind.database.DatabaseManager;
import com.evvivan.gofind.database.Item;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The finds jobs as a user runs them: recording a find, the past finds list with its sorts and
 * search, a find's summary, and editing it with PhotoPreview.
 */
@RunWith(RobolectricTestRunner.class)
public class FindsTest {

    /**
     * One pattern builds dates in find and checks saved dates, so parse and format round-trip in
     * the same time zone.
     */
    private final SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy");
    private DatabaseManager db;

    @Before
    public void setUp() {
        // AppHost is prepared with the binder of the in-app billing service from the test package.
        AppHost.prepare(new InAppBillingStandInService().onBind(null));
        db = DatabaseManager.getInstance();
    }

    @Test
    public void otherFindNeedsADescriptionTakesFivePhotosAndSaves() throws Exception {
        // The LastFind carries the coordinates that the saved item must end up with.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherFind.class)
                .putExtra(Constants.FIND_SERIALIZABLE, new LastFind(null, 51.5, -0.12));
        ActivityController<OtherFind> controller = Robolectric.buildActivity(OtherFind.class, intent).setup();
        OtherFind screen = controller.get();
        // Finishing with an empty description shows a toast and keeps the screen open.
        screen.findViewById(R.id.finish).performClick();
        assertEquals("Please describe what you found", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // DatePickerDialog months start at zero, so month 2 is March and the date field reads
        // 05/03/2015.
        pickDate(screen, 2015, 2, 5);
        assertEquals("05/03/2015", text(screen, R.id.date));

        // A pick whose gallery row is gone adds no thumbnail, so the four picks below and one
        // camera photo make exactly five.
        pickFromGallery(screen, missingGalleryPhoto());
        List<String> picked = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // The gallery button stays enabled while fewer than five photos are attached.
            assertTrue(screen.findViewById(R.id.gallery).isEnabled());
            picked.add(photo("picked" + i + ".jpg"));
            pickFromGallery(screen, Uri.fromFile(new File(picked.get(i))));
        }
        // The date and the picked photos must survive recreation along with the camera photo.
        takePhotoAcrossRecreation(controller);
        screen = controller.get();
        assertEquals("05/03/2015", text(screen, R.id.date));
        assertEquals(5, ((ViewGroup) screen.findViewById(R.id.thumbnail_container)).getChildCount());
        // At five photos both the gallery and camera buttons are disabled.
        assertFalse(screen.findViewById(R.id.gallery).isEnabled());
        assertFalse(screen.findViewById(R.id.camera).isEnabled());

        ((EditText) screen.findViewById(R.id.what)).setText("Silver ring");
        ((EditText) screen.findViewById(R.id.notes)).setText("By the old oak");
        screen.findViewById(R.id.finish).performClick();
        assertEquals("Find saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());

        List<Item> items = db.getAllItems();
        assertEquals(1, items.size());
        Item saved = items.get(0);
        assertEquals("Silver ring", saved.getDescription());
        assertEquals("By the old oak", saved.getNotes());
        assertEquals("05/03/2015", day.format(saved.getFindDate()));
        assertEquals(51.5, saved.getLatitude(), 0);
        assertEquals(-0.12, saved.getLongitude(), 0);
        List<String> photos = db.getImageList(saved.getItemID());
        assertEquals(5, photos.size());
        for (String path : photos) {
            // Each stored photo is an existing file whose path is not that of any picked file.
            assertTrue(path, new File(path).isFile() && !picked.contains(path));
        }
    }

    @Test
    public void pastFindsSortsSearchesAndOpensAFind() throws Exception {
        // Three finds with distinct names and years; buckle's notes contain "gold", and only the
        // ring's notes contain "oak".
        find("gold ring", "under the oak", "01/06/2015", 51.5, -0.12);
        Item coin = find("King's coin", "near the gate", "01/06/2016", 51.5, -0.12);
        find("buckle", "gold plated, by the river", "01/06/2014", 51.5, -0.12);

        ActivityController<PastFinds> controller = Robolectric.buildActivity(PastFinds.class).setup();
        PastFinds screen = controller.get();
        idle();
        ListView list = screen.findViewById(R.id.list);
        // Opening order matches both name and date ascending here, since the years rise in name
        // order.
        assertEquals("[buckle 01/06/2014, gold ring 01/06/2015, King's coin 01/06/2016]", rows(list));
        shadowOf(screen).clickMenuItem(R.id.sort_by_name_desc);
        // Descending by name puts King's first, so names are compared ignoring case; a plain
        // comparison would place capital K after b and g.
        assertEquals("[King's coin 01/06/2016, gold ring 01/06/2015, buckle 01/06/2014]", rows(list));
        shadowOf(screen).clickMenuItem(R.id.sort_by_date_asc);
        assertEquals("[buckle 01/06/2014, gold ring 01/06/2015, King's coin 01/06/2016]", rows(list));
        shadowOf(screen).clickMenuItem(R.id.sort_by_date_desc);
        assertEquals("[King's coin 01/06/2016, gold ring 01/06/2015, buckle 01/06/2014]", rows(list));
        // A newly opened PastFinds shows the same order, so the last sort chosen is kept.
        assertEquals(rows(list), rows(Robolectric.buildActivity(PastFinds.class).setup().get().findViewById(R.id.list)));

        SearchView search = find(screen.getWindow().getDecorView(), SearchView.class);
        search.setIconified(false);
        // "gol" matches gold ring by description and buckle by its notes, listed in the current
        // date-descending order.
        search.setQuery("gol", false);
        assertEquals("[gold ring 01/06/2015, buckle 01/06/2014]", rows(list));
        // Matching ignores case: OAK finds the ring's notes "under the oak".
        search.setQuery("OAK", false);
        assertEquals("[gold ring 01/06/2015]", rows(list));
        // A doubled space, a trailing ?, a stray quote, an apostrophe and a trailing space each
        // still match as a plain word would.
        search.setQuery("gold  ring", false);
        assertEquals("[gold ring 01/06/2015]", rows(list));
        search.setQuery("oak?", false);
        assertEquals("[gold ring 01/06/2015]", rows(list));
        search.setQuery("oak \"", false);
        assertEquals("[gold ring 01/06/2015]", rows(list));
        search.setQuery("king's", false);
        assertEquals("[King's coin 01/06/2016]", rows(list));
        search.setQuery("NEAR ", false);
        assertEquals("[King's coin 01/06/2016]", rows(list));
        search.setQuery("", false);
        // An empty query restores every find.
        assertEquals(3, list.getAdapter().getCount());

        // Row 0 in date-descending order is King's coin, whose id the started intent must carry.
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(PastFindSummary.class.getName(), open.getComponent().getClassName());
        assertEquals((long) coin.getItemID(), open.getLongExtra(PastFindSummary.EXTRA_ITEM_ID, -1));
        // The first back collapses the open search without finishing; the second finishes the
        // screen.
        screen.onBackPressed();
        assertTrue(search.isIconified());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void summaryShowsTheFindSharesAndDeletesIt() throws Exception {
        String first = photo("first.jpg");
        String second = photo("second.jpg");
        find("gold ring", "under the oak", "05/03/2015", 51.5, -0.12, first, second);
        // Both coordinates set to the no-GPS value, so the summary shows the missing-position
        // message instead of a map marker.
        find("nail", "rusty", "06/03/2015", Constants.NO_GPS_COORDINATE_VALUE, Constants.NO_GPS_COORDINATE_VALUE);
        ActivityController<PastFinds> listController = Robolectric.buildActivity(PastFinds.class).setup();
        PastFinds list = listController.get();
        idle();

        ((ListView) list.findViewById(R.id.list)).performItemClick(null, 0, 0);
        // Row 0 is the gold ring.
        Intent open = shadowOf(list).getNextStartedActivity();
        // The list is stopped while the summary is in front and is later restarted to pick up the
        // deletion.
        listController.pause().stop();
        PastFindSummary summary = Robolectric.buildActivity(PastFindSummary.class, open).setup().get();
        idle();
        String screen = AppHost.screenText(summary);
        // Screen text lists the title, description, date with time and notes in that order.
        assertTrue(screen, screen.startsWith("[gold ring]\ngold ring\n05/03/2015 00:00\nunder the oak\n"));
        assertTrue(screen, screen.contains("at 51.5,-0.12, zoom 14.0\nMarker: gold ring at 51.5,-0.12\n"));
        assertFalse(screen, screen.contains("No GPS position"));
        ViewGroup thumbnails = summary.findViewById(R.id.thumbnail_container);
        assertEquals(2, thumbnails.getChildCount());

        thumbnails.getChildAt(1).performClick();
        Intent preview = shadowOf(summary).getNextStartedActivity();
        // The second thumbnail opens PhotoPreview with the second photo's path under "photo_src".
        assertEquals(second, preview.getStringExtra("photo_src"));
        PhotoPreview photo = Robolectric.buildActivity(PhotoPreview.class, preview).setup().get();
        assertEquals("second.jpg", text(photo, R.id.photo_preview_label));
        // Opened from the summary, the preview hides delete.
        assertFalse(shadowOf(photo).getOptionsMenu().findItem(R.id.action_delete).isVisible());

        summary.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(summary).getNextStartedActivity();
        // The share goes through a chooser that wraps the ACTION_SEND intent under EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("I found gold ring with my metal detector!", share.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(summary).clickMenuItem(R.id.action_delete);
        // Cancelling the delete dialog leaves the summary open.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        assertFalse(summary.isFinishing());
        shadowOf(summary).clickMenuItem(R.id.action_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_button).performClick();
        assertEquals(PastFinds.PAST_FIND_DELETED_CODE, shadowOf(summary).getResultCode());
        assertTrue(summary.isFinishing());
        // Deleting removes the item and both of its photo files.
        assertNull(db.getItem(open.getLongExtra(PastFindSummary.EXTRA_ITEM_ID, -1)));
        assertFalse(new File(first).exists() || new File(second).exists());

        // The list gets the deleted code and then refreshes on restart, leaving only the nail.
        shadowOf(list).receiveResult(open, PastFinds.PAST_FIND_DELETED_CODE, null);
        listController.restart().resume();
        assertEquals("[nail 06/03/2015]", rows(list.findViewById(R.id.list)));

        ((ListView) list.findViewById(R.id.list)).performItemClick(null, 0, 0);
        summary = Robolectric.buildActivity(PastFindSummary.class, shadowOf(list).getNextStartedActivity()).setup().get();
        idle();
        screen = AppHost.screenText(summary);
        assertTrue(screen, screen.contains("No GPS position was recorded for this find"));
        assertFalse(screen, screen.contains("Marker:"));
    }

    @Test
    public void editChangesTextDateAndPhotosThroughPhotoPreview() throws Exception {
        // Four stored photos, so one gallery pick reaches the limit of five.
        List<String> stored = Arrays.asList(photo("a.jpg"), photo("b.jpg"), photo("c.jpg"), photo("d.jpg"));
        Item ring = find("gold ring", "under the oak", "05/03/2015", 51.5, -0.12, stored.toArray(new String[0]));
        PastFindSummary summary = Robolectric.buildActivity(PastFindSummary.class,
                new Intent().putExtra(PastFindSummary.EXTRA_ITEM_ID, ring.getItemID())).setup().get();
        shadowOf(summary).clickMenuItem(R.id.action_edit);
        ShadowActivity.IntentForResult editIntent = shadowOf(summary).getNextStartedActivityForResult();
        PastFindEdit edit = Robolectric.buildActivity(PastFindEdit.class, editIntent.intent).setup().get();
        // The edit screen opens filled with the find's description and notes.
        assertTrue(AppHost.screenText(edit), AppHost.screenText(edit).startsWith("[Edit find]\ngold ring\nunder the oak\nDate"));
        ViewGroup thumbnails = edit.findViewById(R.id.thumbnail_container);
        assertEquals(4, thumbnails.getChildCount());
        assertTrue(edit.findViewById(R.id.gallery).isEnabled());

        EditText what = edit.findViewById(R.id.what);
        // An emptied description blocks saving with the same toast as a new find.
        what.setText("");
        edit.findViewById(R.id.finish).performClick();
        assertEquals("Please describe what you found", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        ContentValues inGallery = new ContentValues();
        inGallery.put(MediaStore.Images.Media.DISPLAY_NAME, "gallery.jpg");
        inGallery.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // A real MediaStore row with JPEG content, so this pick is a content Uri rather than a
        // file Uri.
        Uri media = edit.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inGallery);
        try (OutputStream out = edit.getContentResolver().openOutputStream(media)) {
            jpeg(out);
        }
        pickFromGallery(edit, media);
        assertEquals(5, thumbnails.getChildCount());
        assertFalse(edit.findViewById(R.id.gallery).isEnabled());

        thumbnails.getChildAt(0).performClick();
        ShadowActivity.IntentForResult previewIntent = shadowOf(edit).getNextStartedActivityForResult();
        // The preview is recreated before checking, so the photo and label must survive
        // recreation.
        PhotoPreview preview = Robolectric.buildActivity(PhotoPreview.class, previewIntent.intent).setup().recreate().get();
        assertTrue(((ImageView) preview.findViewById(R.id.photo_preview_imageview)).getDrawable() != null);
        assertEquals("a.jpg", text(preview, R.id.photo_preview_label));
        // Opened from the edit screen, the preview shows delete.
        assertTrue(shadowOf(preview).getOptionsMenu().findItem(R.id.action_delete).isVisible());
        shadowOf(preview).clickMenuItem(R.id.action_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        // The result names the photo to drop under "photo_delete_path"; fed back to the edit
        // screen it removes that thumbnail and re-enables the gallery.
        assertEquals(stored.get(0), shadowOf(preview).getResultIntent().getStringExtra("photo_delete_path"));
        shadowOf(edit).receiveResult(previewIntent.intent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        assertEquals(4, thumbnails.getChildCount());
        assertTrue(edit.findViewById(R.id.gallery).isEnabled());


        // Month 6 is July, so the saved date reads 14/07/2016.
        pickDate(edit, 2016, 6, 14);
        what.setText("Gold wedding ring");
        ((EditText) edit.findViewById(R.id.notes)).setText("Returned to its owner");
        edit.findViewById(R.id.finish).performClick();
        assertEquals("Find saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertTrue(edit.isFinishing());

        Item saved = db.getItem(ring.getItemID());
        assertEquals("Gold wedding ring", saved.getDescription());
        assertEquals("Returned to its owner", saved.getNotes());
        assertEquals("14/07/2016", day.format(saved.getFindDate()));
        List<String> photos = db.getImageList(ring.getItemID());
        // The three kept photos stay in their order and the new one is appended last.
        assertEquals(stored.subList(1, 4), photos.subList(0, 3));
        assertEquals(4, photos.size());
        // The photo removed in the preview is deleted from disk once the edit is saved.
        assertFalse(new File(stored.get(0)).exists());
        // The gallery photo is stored as a new non-empty file, not under its gallery name.
        assertTrue(new File(photos.get(3)).length() > 0 && !photos.get(3).contains("gallery"));

        // The summary reloads on the edit's OK and shows the new text, date and four photos.
        shadowOf(summary).receiveResult(editIntent.intent, Activity.RESULT_OK, null);
        String screen = AppHost.screenText(summary);
        assertTrue(screen, screen.startsWith("[Gold wedding ring]\nGold wedding ring\n14/07/2016 00:00\nReturned to its owner\n"));
        assertEquals(4, ((ViewGroup) summary.findViewById(R.id.thumbnail_container)).getChildCount());
    }

    @Test
    public void editLeftUnsavedKeepsItsPhotosAndAnUnreadablePickAddsNone() throws Exception {
        String kept = photo("kept.jpg");
        Item ring = find("gold ring", "under the oak", "05/03/2015", 51.5, -0.12, kept);
        ActivityController<PastFindEdit> controller = Robolectric.buildActivity(PastFindEdit.class,
                new Intent().putExtra(PastFindEdit.EXTRA_ITEM_ID, ring.getItemID())).setup();
        PastFindEdit edit = controller.get();
        ViewGroup thumbnails = edit.findViewById(R.id.thumbnail_container);
        // A file Uri with no file behind it and a missing gallery row both add nothing, leaving
        // the one stored photo.
        pickFromGallery(edit, Uri.fromFile(new File(edit.getExternalCacheDir(), "gone.jpg")));
        pickFromGallery(edit, missingGalleryPhoto());
        assertEquals(1, thumbnails.getChildCount());

        // A long press opens no preview, only the delete dialog.
        longPress(thumbnails.getChildAt(0));
        assertNull(shadowOf(edit).getNextStartedActivityForResult());
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_button).performClick();
        assertEquals(0, thumbnails.getChildCount());
        pickDate(edit, 2016, 6, 14);

        // The date chosen before the camera must survive recreation too.
        String taken = takePhotoAcrossRecreation(controller);
        edit = controller.get();
        thumbnails = edit.findViewById(R.id.thumbnail_container);
        assertEquals("14/07/2016", text(edit, R.id.date));
        assertEquals(1, thumbnails.getChildCount());
        thumbnails.getChildAt(0).performClick();
        assertEquals(taken, shadowOf(edit).getNextStartedActivityForResult().intent.getStringExtra("photo_src"));
        // Backing out cancels: the deletion and the camera photo are not saved, and the kept file
        // stays on disk.
        edit.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
        assertEquals(Arrays.asList(kept), db.getImageList(ring.getItemID()));
        assertTrue(new File(kept).exists());
    }

    /** Saves a find through the app's own database calls. */
    private Item find(String description, String notes, String date, double lat, double lon, String... photos)
            throws Exception {
        // The item is created with its coordinates first, then notes and date are set and written
        // back, then its photo paths are saved.
        Item item = db.createItem(description, lat, lon);
        item.setNotes(notes);
        item.setFindDate(day.parse(date).getTime());
        db.updateItem(item);
        db.saveImages(item.getItemID(), Arrays.asList(photos));
        return item;
    }

    /** A tiny real JPEG in the app's external cache dir. */
    private static String photo(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            jpeg(out);
        }
        return file.getAbsolutePath();
    }

    private static void jpeg(OutputStream out) {
        // A 4x4 bitmap compressed as JPEG at quality 90 gives real image bytes that the app can
        // decode.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
    }

    /** Presses the gallery button and answers the pick with the given photo. */
    private static void pickFromGallery(Activity screen, Uri photo) {
        screen.findViewById(R.id.gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        // The gallery button must start an ACTION_PICK before its result is answered.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
    }

    /** A gallery row that is gone by the time the pick comes back: the provider finds no row. */
    private static Uri missingGalleryPhoto() {
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 404);
    }

    /**
     * Presses the camera button; while the camera writes its photo the screen is recreated, and the
     * new screen gets the camera's OK. Returns the photo's path.
     */
    private static String takePhotoAcrossRecreation(ActivityController<? extends Activity> controller) throws IOException {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Camera";
        // Registers an activity for ACTION_IMAGE_CAPTURE so the capture intent resolves to
        // something.
        shadowOf(controller.get().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        controller.get().findViewById(R.id.camera).performClick();
        ShadowActivity.IntentForResult take = shadowOf(controller.get()).getNextStartedActivityForResult();
        // The app names the output file through EXTRA_OUTPUT; the test writes the photo there as a
        // camera would.
        String path = ((Uri) take.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        try (FileOutputStream out = new FileOutputStream(path)) {
            jpeg(out);
        }
        // Recreating before the result arrives means the new activity must have kept the pending
        // photo path to accept it.
        controller.recreate();
        shadowOf(controller.get()).receiveResult(take.intent, Activity.RESULT_OK, null);
        return path;
    }

    /** Holds a finger on the view past the long-press timeout, then lifts it. */
    private static void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Idles for twice the long-press timeout so the long press fires before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2L));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /** Opens the date picker, sets the date and presses OK. */
    private static void pickDate(Activity screen, int year, int month, int dayOfMonth) {
        screen.findViewById(R.id.select_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, dayOfMonth);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Each row of the list as shown: description and date. */
    private static String rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build each row fresh.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.description) + " " + text(row, R.id.date));
        }
        return rows.toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The first view of the given class under root. */
    private static <T extends View> T find(View root, Class<T> type) {
        // Depth-first and parent before children; returns null when no view of the type exists
        // under root.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
