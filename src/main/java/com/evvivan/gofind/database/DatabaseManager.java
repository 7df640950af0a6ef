package com.evvivan.gofind.database;

import android.content.Context;
import android.util.Log;

import com.evvivan.gofind.EvvivanApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Single shared entry point to the database helper. Arguments are checked for null here before any
 * helper call is made.
 */
public class DatabaseManager {

    // Debugging Tag
    private static final String TAG = "DatabaseManager";

    private static DatabaseManager instance;

    private EvviVanDatabseHelper databaseHelper;

    private DatabaseManager(Context context) {
        Log.d(TAG,"called DatabaseManager(Context context)");
        databaseHelper = new EvviVanDatabseHelper(context);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. It is built from
     * EvvivanApplication.getContext(), so callers never pass a context.
     */
    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager(EvvivanApplication.getContext());
        }
        return instance;
    }

    public EvviVanDatabseHelper getDatabaseHelper() {
        Log.d(TAG,"called getDatabaseHelper()");
        return databaseHelper;
    }

    /**
     * Adds an item to database
     * @param description String argument that defines the item created.
     * @param latitude Defines latitude of this Item
     * @param longitude Defines longitude of this Item
     * @return The newly Created Item
     * @throws ItemCreationException if any of the arguments is null
     */
    public Item createItem(String description, Double latitude, Double longitude) throws ItemCreationException {
        if (description == null || latitude == null || longitude == null)
            throw new ItemCreationException("One or more of the arguments were invalid.");

        return getDatabaseHelper().createItem(description, latitude, longitude);
    }

    /**
     * Every argument, including the category, must be non-null, otherwise ItemCreationException is
     * thrown and nothing is written.
     */
    protected Item createItem(MLCategory category, String description, Double latitude, Double longitude) throws ItemCreationException {
        if (category == null || description == null || latitude == null || longitude == null)
            throw new ItemCreationException("One or more of the arguments were invalid.");

        return getDatabaseHelper().createItem(category, description, latitude, longitude);
    }

    /**
     * @return All items found in the database.
     */
    public ArrayList<Item> getAllItems() {
        return getDatabaseHelper().getAllItems();
    }

    public ArrayList<Item> getAllItems(String sortColumn, boolean ascending){
        return getDatabaseHelper().getAllItems(sortColumn, ascending);
    }

    /**
     * The item that has the associated itemID number.
     * @param itemID The id of the Item
     * @return The item if found. otherwise null.
     */
    public Item getItem(Long itemID) {
        return (itemID != null) ? getDatabaseHelper().getItem(itemID) : null;
    }

    /**
     * Updates the specified Item in the database
     * @param item The Item we need to update
     * @return True if the update is successful. Otherwise returns false.
     */
    public Boolean updateItem(Item item) {
        return (item != null) ? getDatabaseHelper().updateItem(item) : false;
    }

    /**
     * Deletes the specified item from the database.
     * @param item The item we need to delete.
     * @return True if item was successful delete, otherwise false.
     */
    public Boolean deleteItem(Item item) {
        return (item != null) ? getDatabaseHelper().deleteItem(item) : false;
    }

    /**
     * A null or empty name returns null without a database call.
     */
    protected MLCategory createCategory(String categoryName) {
        return (categoryName != null && categoryName.length() > 0) ? getDatabaseHelper().createCategory(categoryName) : null;
    }

    protected String getCategoryName(Long categoryID) {
        return (categoryID != null) ? getDatabaseHelper().getCategoryName(categoryID) : null;
    }
    /**
     * Replaces the images stored for an item
     * @param item_id The id of the item
     * @param imgs_loc The image locations to store
     * @return If clearing and every insertion into the database was successful
     */
    public boolean saveImages(Long item_id, List<String> imgs_loc){
        boolean success = false;
        // Clearing runs first. If a later insert fails, the item keeps only the images inserted
        // before that failure.
        success = getDatabaseHelper().clearImages(item_id);
        Log.i(TAG, "  >>> clearImages " + success);
        for (String img_loc:imgs_loc) {

            // Once clearing or any insert fails, success stays false and the remaining inserts are
            // skipped, though each one is still logged.
            if (success) {
                success = getDatabaseHelper().insertImage(img_loc, item_id);
            } else {
                success = false;
            }
            Log.i(TAG, "  >>> insert into tbl img_loc ='" + img_loc + "' item_id = " + item_id);
        }
        Log.i(TAG, "finished inserting...");
        // The stored list is read back only for logging; it never changes the returned result.
        List<String> storedImages = databaseHelper.getImageList(item_id);
        for (String img_loc:storedImages) {
            Log.i(TAG, "  >>> got... ='" + img_loc);
        }

        return success;
    }

    /**
     * Exports the database
     */
    public void exportDB(Context ctx){
        EvviVanDatabseHelper.exportDB(ctx);
    }


    public List<String> getImageList(long item_id){
        return getDatabaseHelper().getImageList(item_id);
    }
}
