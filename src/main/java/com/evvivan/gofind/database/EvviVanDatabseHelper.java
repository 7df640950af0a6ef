/*
 * Keeps a local SQLite store of found items with their map coordinates, find time, category and
 * notes, plus a category table and a table of image paths keyed by item id. SQLiteOpenHelper
 * drives creation: onCreate builds the category table (seeding five names), then the image table,
 * then the item table, dropping the first two if the item table fails. The protected methods give
 * the rest of the package create, read, update and delete access, each opening its own readable or
 * writable handle from the helper and wrapping writes in a short transaction. Column names come
 * from the Column enum's lowercase names, so that enum and the CREATE statement must stay in step.
 */
package com.evvivan.gofind.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Single helper shared by all database access; methods report failure by returning FALSE, false,
 * null or an empty list rather than throwing, except the createItem overloads, which throw
 * ItemCreationException.
 */
public class EvviVanDatabseHelper extends SQLiteOpenHelper {

    private static final String TAG = "EvviVanDatabseHelper";
    public static final String ITEM_TABLE = "item";
    private static final String CATEGORY_TABLE = "category";
    private static final String IMAGE_TABLE = "image";

    /**
     * Name of the file under the app's databases directory; exportDB builds its copy path from
     * this same constant.
     */
    private static final String DATABASE_NAME = "evvivan_android_v1.sqlite";
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on devices that already hold
     * version 1.
     */
    private static final int DATABASE_VERSION = 1;
    private final SimpleDateFormat databaseDateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final Context context;

    public EvviVanDatabseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        Log.d(TAG, "Constructor called from base");
        this.context = context;
    }

    /**
     * Runs on each open before onCreate or onUpgrade; here it only logs and sets no connection
     * options.
     */
    public void onConfigure(SQLiteDatabase db) {
        Log.d(TAG, "OnConfigure called");

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The && short-circuits, so the image table is only attempted when the category table
        // succeeded, and the item table only when both did.
        if(createItemCategoryTable(db)
        && createImageTable(db)){
            if(createItemTable(db)){
                Log.d(TAG, "EvviVan tables created");
            }else{
                // Rolls back a half-built schema: if the item table cannot be created, the two
                // tables made just before are dropped so the database is not left without an item
                // table. Each drop has its own catch so a failure on one still lets the other run.
                try{
                    db.execSQL("DROP TABLE " + CATEGORY_TABLE);
                }catch(SQLException e){
                    Log.d(TAG, "Category table not dropped");
                }

                try{
                    db.execSQL("DROP TABLE " + IMAGE_TABLE);
                }catch(SQLException e){
                    Log.d(TAG, "MLImage table not dropped");
                }
            }
        }
    }

    /**
     * Statements placed in commands run in list order; the first SQLException stops the rest and
     * is rethrown as a RuntimeException so the upgrade does not complete silently.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            final ArrayList<String> commands = new ArrayList<>();

            for (String command : commands) {
                db.execSQL(command);
            }
        } catch (SQLException e) {
            throw new RuntimeException();
        }
    }

    /**
     * Creates the category table and, only after it commits, inserts five starter names. Because
     * AUTOINCREMENT starts at 1 in a new table, Coin gets id 1, Ring 2, Nugget 3, Watch 4 and
     * Other 5. The seed inserts are outside the try, so an SQLException from them propagates to
     * onCreate.
     */
    private Boolean createItemCategoryTable(SQLiteDatabase db){
        Log.d(TAG, "category create called");

        StringBuilder createBuilder = new StringBuilder();
        createBuilder.append("CREATE TABLE ").append(CATEGORY_TABLE).append(" (");
        createBuilder.append("category_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
        createBuilder.append("category_name VARCHAR)");

        Boolean result = Boolean.FALSE;
        try {
            db.beginTransaction();
            db.execSQL(createBuilder.toString());
            db.setTransactionSuccessful();
            result = Boolean.TRUE;
        } catch (SQLException sqe) {
            Log.d(TAG, "Exception creating category Table: " + sqe.getLocalizedMessage());
            sqe.printStackTrace();
        } finally {
            db.endTransaction();
        }

        if(result) {
            String coin = "INSERT INTO category (category_name) VALUES(\"Coin\")";
            String ring = "INSERT INTO category (category_name) VALUES(\"Ring\")";
            String nugget = "INSERT INTO category (category_name) VALUES(\"Nugget\")";
            String watch = "INSERT INTO category (category_name) VALUES(\"Watch\")";
            String other = "INSERT INTO category (category_name) VALUES(\"Other\")";
            db.execSQL(coin);
            db.execSQL(ring);
            db.execSQL(nugget);
            db.execSQL(watch);
            db.execSQL(other);

        }

        return result;
    }

    /**
     * Image rows link to items only through item_id; there is no foreign key, so deleteItem and
     * clearImages must remove image rows explicitly.
     */
    private Boolean createImageTable(SQLiteDatabase db){
        Log.d(TAG, "Database create called");

        StringBuilder createBuilder = new StringBuilder();
        createBuilder.append("CREATE TABLE ").append(IMAGE_TABLE).append(" (");
        createBuilder.append("image_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
        createBuilder.append("image_path VARCHAR, ");
        createBuilder.append("item_id INTEGER NOT NULL)");

        Boolean result = Boolean.FALSE;
        try {
            db.beginTransaction();
            db.execSQL(createBuilder.toString());
            db.setTransactionSuccessful();
            result = Boolean.TRUE;
        } catch (SQLException sqe) {
            Log.d(TAG, "Exception creating itemType Table: " + sqe.getLocalizedMessage());
            sqe.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return result;
    }

    /**
     * Column names are the Column enum's lowercase names, e.g. ITEM_FIND_DATE becomes
     * item_find_date, which must match the keys used by the ContentValues and cursor reads below.
     */
    private Boolean createItemTable(SQLiteDatabase db){
        Log.d(TAG, "item table create called");

        StringBuilder createBuilder = new StringBuilder();
        createBuilder.append("CREATE TABLE ").append(ITEM_TABLE).append(" (");
        createBuilder.append(Column.ITEM_ID).append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
        createBuilder.append(Column.ITEM_DESCRIPTION).append(" VARCHAR,");
        createBuilder.append(Column.ITEM_NOTES).append(" VARCHAR,");
        createBuilder.append(Column.ITEM_LOCATION_LATITUDE).append(" REAL,");
        createBuilder.append(Column.ITEM_LOCATION_LONGITUDE).append(" REAL,");
        createBuilder.append(Column.ITEM_FIND_DATE).append(" NUMERIC,");
        createBuilder.append(Column.ITEM_CATEGORY).append(" INTEGER )");

        Boolean result = Boolean.FALSE;
        try {
            db.beginTransaction();
            db.execSQL(createBuilder.toString());
            db.setTransactionSuccessful();
            result = Boolean.TRUE;
        } catch (SQLException sqe) {
            Log.d(TAG, "Exception creating itemType Table: " + sqe.getLocalizedMessage());
            sqe.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return result;
    }

    /**
     * Formats the current moment as text such as 2000-01-31 13:05:09 in the default locale and
     * time zone; the item table itself stores find dates as epoch milliseconds.
     */
    private final String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Returns TRUE only when the id is set, getItem finds the row and the UPDATE touches at least
     * one row. For item id 7 the WHERE clause becomes item_id = 7.
     */
    protected Boolean updateItem(Item item){

        if(item.getItemID() != null){
            Item itemExist = getItem(item.getItemID());
            if(itemExist != null){
                // Only description, coordinates, find date and notes are written; the stored
                // category is left as it was.
                ContentValues contentValues = new ContentValues();
                contentValues.put(Column.ITEM_DESCRIPTION.toString(), item.getDescription());
                contentValues.put(Column.ITEM_LOCATION_LATITUDE.toString(), item.getLatitude());
                contentValues.put(Column.ITEM_LOCATION_LONGITUDE.toString(), item.getLongitude());
                contentValues.put(Column.ITEM_FIND_DATE.toString(), item.getFindDate());
                contentValues.put(Column.ITEM_NOTES.toString(), item.getNotes());


                try {
                    SQLiteDatabase db = getWritableDatabase();
                    db.beginTransaction();
                    int rowsAffected = db.update(ITEM_TABLE, //table
                            contentValues, // column/value
                            Column.ITEM_ID + " = " + item.getItemID(), // selections
                            null); //selection args

                    db.setTransactionSuccessful();
                    db.endTransaction();
                    Log.i(TAG, "RowsAffected:" + rowsAffected);
                    if(rowsAffected > 0)
                        return Boolean.TRUE;
                } catch (SQLException e) {
                    e.printStackTrace();
                    return Boolean.FALSE;
                }
            }
        }
        return Boolean.FALSE;
    }

    /**
     * Deletes the item and its image rows together; returns TRUE only if the item row itself was
     * removed.
     */
    protected Boolean deleteItem(Item item){

        if(item.getItemID() != null){
            Item itemExist = getItem(item.getItemID());
            if(itemExist != null){

                try {
                    SQLiteDatabase db = getWritableDatabase();
                    db.beginTransaction();

                    // delete pictures
                    db.delete(IMAGE_TABLE, Column.ITEM_ID + " = " + item.getItemID(), null);

                    int rowsAffected = db.delete(ITEM_TABLE, //table
                            Column.ITEM_ID + " = " + item.getItemID(), // selections
                            null); //selection args


                    db.setTransactionSuccessful();
                    db.endTransaction();
                    Log.i(TAG, "RowsAffected:" + rowsAffected);
                    if(rowsAffected > 0)
                        return Boolean.TRUE;
                } catch (SQLException e) {
                    e.printStackTrace();
                    return Boolean.FALSE;
                }
            }
        }
        return Boolean.FALSE;
    }

    /**
     * Inserts a new item with category id 5, the id the Other seed row gets in a newly created
     * table, and stamps the find date with the current epoch milliseconds. Null arguments throw
     * ItemCreationException; an insert that yields no positive row id returns null.
     */
    protected Item createItem(String itemDescription, Double latitude, Double longitude) throws ItemCreationException {

        if(itemDescription != null &&  latitude != null && longitude != null){

            ContentValues contentValues = new ContentValues();
            contentValues.put(Column.ITEM_CATEGORY.toString(), 5);
            contentValues.put(Column.ITEM_DESCRIPTION.toString(), itemDescription);
            contentValues.put(Column.ITEM_LOCATION_LATITUDE.toString(), latitude);
            contentValues.put(Column.ITEM_LOCATION_LONGITUDE.toString(), longitude);
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            contentValues.put(Column.ITEM_FIND_DATE.toString(),  calendar.getTimeInMillis());

            try {
                SQLiteDatabase db = getWritableDatabase();
                db.beginTransaction();
                // SQLiteDatabase.insert reports failure by returning -1 rather than throwing,
                // which the rowId > 0 check below catches.
                Long rowId = db.insert(ITEM_TABLE, null, contentValues);
                db.setTransactionSuccessful();
                db.endTransaction();

                Log.i(TAG, "Created Item With ID: " + rowId);
                if(rowId > 0){
                    // Reads the row back so the caller gets every stored field, including the
                    // assigned category.
                    return getItem(rowId);
                }
            } catch (SQLException e) {
                throw new ItemCreationException("Exception inserting data into database");
            }

        }else{
            throw new ItemCreationException("One or more arguments were invalid");
        }

        return null;
    }

    /**
     * Same insert as the three-argument version but with the caller's category; the returned Item
     * carries only its new row id, so callers needing the other fields must call getItem.
     */
    protected Item createItem(MLCategory itemCategory, String itemDescription, Double latitude, Double longitude) throws ItemCreationException {

        if(itemCategory != null && itemDescription != null &&  latitude != null && longitude != null){

            ContentValues contentValues = new ContentValues();
            contentValues.put(Column.ITEM_CATEGORY.toString(), itemCategory.getCategoryID());
            contentValues.put(Column.ITEM_DESCRIPTION.toString(), itemDescription);
            contentValues.put(Column.ITEM_LOCATION_LATITUDE.toString(), latitude);
            contentValues.put(Column.ITEM_LOCATION_LONGITUDE.toString(), longitude);
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            contentValues.put(Column.ITEM_FIND_DATE.toString(),  calendar.getTimeInMillis());

            try {
                SQLiteDatabase db = getWritableDatabase();
                db.beginTransaction();
                Long rowId = db.insert(ITEM_TABLE, null, contentValues);
                db.setTransactionSuccessful();
                db.endTransaction();

                Log.i(TAG, "ID:" + rowId);
                if(rowId > 0){
                    return new Item(rowId);
                }
            } catch (SQLException e) {
                throw new ItemCreationException("Exception inserting data into database");
            }

        }else{
            throw new ItemCreationException("One or more arguments were invalid");
        }

        return null;
    }


    /**
     * orderColumn is placed directly into the ORDER BY, so it must be one of the item column
     * names; COLLATE NOCASE makes text columns sort case-insensitively. Example:
     * getAllItems("item_description", false) runs SELECT * FROM item ORDER BY item_description
     * COLLATE NOCASE DESC. An SQLException yields whatever items were collected before it, often
     * an empty list.
     */
    public ArrayList<Item> getAllItems(String orderColumn, boolean orderAsc) {
        ArrayList<Item> items = new ArrayList<>();
        try {
            String query = String.format("SELECT * FROM " + ITEM_TABLE + " ORDER BY %s COLLATE NOCASE %s ", orderColumn, orderAsc ? "ASC" : "DESC");
            Cursor data = this.getReadableDatabase().rawQuery(query, null);
            while (data.moveToNext()) {
                Item currentItem = new Item(data.getLong(data.getColumnIndex(Column.ITEM_ID.toString())));
                currentItem.setDescription(data.getString(data.getColumnIndex(Column.ITEM_DESCRIPTION.toString())));
                currentItem.setLatitude(data.getDouble(data.getColumnIndex(Column.ITEM_LOCATION_LATITUDE.toString())));
                currentItem.setLongitude(data.getDouble(data.getColumnIndex(Column.ITEM_LOCATION_LONGITUDE.toString())));
                currentItem.setFindDate(data.getLong(data.getColumnIndex(Column.ITEM_FIND_DATE.toString())));
                // Only the category id is read here; the name must be fetched separately through
                // getCategoryName.
                currentItem.setCategory(new MLCategory(data.getLong(data.getColumnIndex((Column.ITEM_CATEGORY.toString())))));
                currentItem.setNotes(data.getString(data.getColumnIndex(Column.ITEM_NOTES.toString())));
                items.add(currentItem);
            }
            data.close();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return items;
    }

    /**
     * Default listing groups items by category id, ascending.
     */
    protected ArrayList<Item> getAllItems() {
        return getAllItems(Column.ITEM_CATEGORY.toString(), true);
    }

    /**
     * Returns null both when no row has that id and when the query throws. A null itemID formats
     * as item_id=null, which SQL never matches, so it also yields null.
     */
    protected Item getItem(Long itemID) {
        Item returnItem = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            String query = String.format("SELECT * FROM " + ITEM_TABLE + " WHERE " + Column.ITEM_ID + "=%d", itemID);
            Cursor data = db.rawQuery(query, null);

            if (data.moveToFirst()) {
                returnItem = new Item(itemID);
                returnItem.setDescription(data.getString(data.getColumnIndex(Column.ITEM_DESCRIPTION.toString())));
                returnItem.setLatitude(data.getDouble(data.getColumnIndex(Column.ITEM_LOCATION_LATITUDE.toString())));
                returnItem.setLongitude(data.getDouble(data.getColumnIndex(Column.ITEM_LOCATION_LONGITUDE.toString())));
                returnItem.setFindDate(data.getLong(data.getColumnIndex(Column.ITEM_FIND_DATE.toString())));
                returnItem.setCategory(new MLCategory(data.getLong(data.getColumnIndex(Column.ITEM_CATEGORY.toString()))));
                returnItem.setNotes(data.getString(data.getColumnIndex(Column.ITEM_NOTES.toString())));
            }
            data.close();
        } catch (SQLException e) {
            returnItem = null;
        }
        return returnItem;
    }

    /**
     * Null or empty descriptions are rejected without touching the database; an insert error or
     * non-positive row id also yields null. The returned category holds only its new id.
     */
    protected MLCategory createCategory(String categoryDescription){

        MLCategory returnCategory = null;

        if(categoryDescription != null && (categoryDescription.length() > 0)){
            ContentValues contentValues = new ContentValues();
            contentValues.put("category_name", categoryDescription);

            try {
                SQLiteDatabase db = getWritableDatabase();
                db.beginTransaction();
                long id = db.insert(CATEGORY_TABLE, null, contentValues);
                db.setTransactionSuccessful();
                db.endTransaction();
                if(id > 0){
                    returnCategory = new MLCategory(id);
                }
            } catch (SQLException e) {
            }


        }

        return returnCategory;
    }

    /**
     * A null id becomes the text null in the query and matches nothing, so the result is null, as
     * it is for an unknown id or an SQLException.
     */
    protected String  getCategoryName(Long categoryID){
        String returnCategoryName = null;

        try {
            String categoryIDString = String.valueOf(categoryID);
            SQLiteDatabase db = getReadableDatabase();
            String query = "SELECT category_name FROM category " + "WHERE category_id" +  " = " + categoryIDString;
            Cursor data = db.rawQuery(query, null);

            if (data.moveToFirst()) {
                returnCategoryName = data.getString(0);
            }
            data.close();
        } catch (SQLException sqe) { }

        return returnCategoryName;
    }

    /**
     * Returns true whenever no SQLException is thrown, including when the item had no images and
     * zero rows were deleted.
     */
    protected boolean clearImages(long itemId) {
        try {
            SQLiteDatabase database = getWritableDatabase();
            database.beginTransaction();
            int rowsAffected = database.delete(IMAGE_TABLE, "item_id=" + itemId, null);
            database.setTransactionSuccessful();
            database.endTransaction();
            Log.i(TAG, "deleting images for item id " + itemId + " ... [" + rowsAffected + " rows affected]");
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The value from insert is not checked, so true is returned whenever no SQLException is
     * thrown.
     */
    protected boolean insertImage(String imagePath, long itemId) {

        ContentValues contentValues = new ContentValues();
        contentValues.put("image_path", imagePath);
        contentValues.put("item_id", itemId);
        try {
            SQLiteDatabase database = getWritableDatabase();
            database.beginTransaction();
            database.insert(IMAGE_TABLE, null, contentValues);
            database.setTransactionSuccessful();
            database.endTransaction();
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Copies the live database file byte for byte into the public Downloads directory under the
     * same file name and shows the destination path in a toast. Nothing happens when Downloads is
     * not writable, and any exception, such as a missing source file, ends the copy without a
     * message.
     */
    public static void exportDB(Context ctx) {
        try {

            File sd = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File data = Environment.getDataDirectory();

            if (sd.canWrite()) {
                // File collapses the doubled separators, so this resolves to
                // data/com.evvivan.gofind/databases/<DATABASE_NAME> under the data directory.
                String currentDBPath = "//data//" + "com.evvivan.gofind" + "//databases//" + DATABASE_NAME;
                String backupDBPath = "//" + DATABASE_NAME;
                File currentDB = new File(data, currentDBPath);
                File backupDB = new File(sd, backupDBPath);

                // Opening the FileOutputStream below would create the file anyway and truncates an
                // existing one, so an older export is overwritten.
                if (!backupDB.exists()) {
                    backupDB.createNewFile();
                }

                // Both channels, and the streams under them, close even when the copy throws.
                try (FileChannel src = new FileInputStream(currentDB).getChannel();
                     FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                    dst.transferFrom(src, 0, src.size());
                }

                Toast.makeText(ctx, backupDB.toString(), Toast.LENGTH_LONG).show();

            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the stored paths for one item in the order the query returns them; an unknown or
     * null id, or any exception, gives an empty list.
     */
    protected List<String> getImageList(Long itemID) {
        List<String> images = new ArrayList<>();
        try {

            SQLiteDatabase db = getReadableDatabase();
            String query = String.format("SELECT image_path FROM " + IMAGE_TABLE + " WHERE item_id=%d", itemID);
            Cursor data = db.rawQuery(query, null);

            while (data.moveToNext()) {
                String imagePath = data.getString(0);
                images.add(imagePath);
            }
            data.close();

        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return images;
    }

    /**
     * Each constant's lowercase name is the actual column name in the item table, used in the
     * CREATE statement, ContentValues keys and cursor lookups, so renaming a constant changes the
     * column name and no longer matches existing databases.
     */
    public enum Column {
        ITEM_ID,
        ITEM_DESCRIPTION,
        ITEM_NOTES,
        ITEM_LOCATION_LATITUDE,
        ITEM_LOCATION_LONGITUDE,
        ITEM_FIND_DATE,
        ITEM_CATEGORY;

        /**
         * Also applies in string concatenation, so Column.ITEM_ID + " = 3" yields item_id = 3.
         */
        @Override
        public String toString() {
            return name().toLowerCase();
        }
    }
}
