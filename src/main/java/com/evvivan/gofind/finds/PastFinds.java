/*
 * Lists all stored finds in a ListView. It sorts them by one of four column and direction pairs,
 * which persist in private preferences, and filters them with a SearchView over description and
 * notes. onQueryTextChange replaces the adapter's list with items built from a search cursor. An
 * empty query, closing the search, or a sort change with no active query reloads the full list
 * through resetItemsList. Tapping a row opens PastFindSummary for a result and sets
 * refreshOnResume, so coming back refills the search table and runs the current query again, or
 * reloads. The searchView field exists only after onCreateOptionsMenu, and onResume,
 * onOptionsItemSelected and onBackPressed all dereference it.
 */
package com.evvivan.gofind.finds;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import com.evvivan.gofind.R;
import com.evvivan.gofind.adaptors.PreviousFindAdaptor;
import com.evvivan.gofind.base.BaseActivity;
import com.evvivan.gofind.database.DatabaseSearch;
import com.evvivan.gofind.database.Item;
import com.evvivan.gofind.database.MLCategory;
import com.evvivan.gofind.database.EvviVanDatabseHelper;

import java.util.ArrayList;

public class PastFinds extends BaseActivity implements AdapterView.OnItemClickListener,
        SearchView.OnQueryTextListener, SearchView.OnCloseListener {
    private static final String TAG = "evvivan_" + PastFinds.class.getSimpleName();

    /**
     * Each constant pairs a column name with a direction for getAllItems and search. Its name() is
     * what gets stored in preferences, so renaming a constant makes valueOf throw on a previously
     * saved value.
     */
    private enum Sort {
        DESCRIPTION_ASC(EvviVanDatabseHelper.Column.ITEM_DESCRIPTION.toString(), true),
        DESCRIPTION_DESC(EvviVanDatabseHelper.Column.ITEM_DESCRIPTION.toString(), false),
        DATE_ASC(EvviVanDatabseHelper.Column.ITEM_FIND_DATE.toString(), true),
        DATE_DESC(EvviVanDatabseHelper.Column.ITEM_FIND_DATE.toString(), false);

        final String column;
        final boolean ascending;

        private Sort(String column, boolean ascending) {
            this.column = column;
            this.ascending = ascending;
        }
    }

    /**
     * Columns matched against the query text. Both the description and the notes count toward a
     * hit.
     */
    private static final String[] SEARCH_COLUMNS = new String[]{
            EvviVanDatabseHelper.Column.ITEM_DESCRIPTION.toString(),
            EvviVanDatabseHelper.Column.ITEM_NOTES.toString()
    };

    /**
     * The preferences file is named after TAG, "evvivan_PastFinds".
     */
    private static final String PREFS_NAME = TAG;
    private static final String PREFS_SORT_KEY = "sort";

    private PreviousFindAdaptor adapter;
    private ListView list;
    /**
     * Empty before any query and set to null by onClose. onResume and onOptionsItemSelected test
     * for null to decide whether to run the query again.
     */
    private String currentSearchText = new String();
    private Sort sort;
    private MenuItem searchItem;
    private SearchView searchView;
    private DatabaseSearch searcher;
    /**
     * Set when a detail screen is opened and cleared by the next onResume, so each visit causes
     * one refresh.
     */
    private boolean refreshOnResume = false;

    public static final int PAST_FIND_DETAIL_REQUEST = 10008;
    /**
     * The result code PastFindSummary sets after a delete. It is compared together with the
     * request code in onActivityResult.
     */
    public static final int PAST_FIND_DELETED_CODE = 10000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomTitle(R.string.menu_past_finds_title);
        setContentView(R.layout.past_finds);

        // Restores the saved sort by constant name. When nothing is stored, it defaults to
        // DESCRIPTION_ASC.
        sort = Sort.valueOf(getSort());

        searcher = new DatabaseSearch(getDatabaseManager().getDatabaseHelper());
        // The search table is filled before any query can run, and filled again on each refreshing
        // resume, so edits made on the detail screen appear in search results.
        searcher.populateSearchTable("item");

        ArrayList<Item> itemList = getDatabaseManager().getAllItems(sort.column, sort.ascending);
        adapter = new PreviousFindAdaptor(this, itemList);
        list = (ListView) findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (refreshOnResume) {
            refreshOnResume = false;
            searcher.populateSearchTable("item");
            // With the search open but its text cleared to null, the search is collapsed. With
            // text present, the query runs again under the current sort. With the search closed,
            // the full list is reloaded.
            if (!searchView.isIconified()) {
                if (currentSearchText == null) {
                    searchView.setIconified(true);
                } else {
                    onQueryTextChange(currentSearchText);
                }
            } else {
                resetItemsList();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a deletion triggers a reload here; the onResume refresh covers edits.
        if (requestCode == PAST_FIND_DETAIL_REQUEST && resultCode == PAST_FIND_DELETED_CODE) {
            Log.i(TAG, "deelted an entry... need to reload this list....");
            resetItemsList();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent pastFindSummary = new Intent(this, PastFindSummary.class);
        // The position indexes the adapter's current list, which may be the filtered search
        // result, so the id matches the row that was shown.
        Item item = (Item) adapter.getItem(position);
        Long itemId = item.getItemID();
        Log.i(TAG, "ItemId: " + itemId);
        pastFindSummary.putExtra(PastFindSummary.EXTRA_ITEM_ID, itemId);
        startActivityForResult(pastFindSummary, PAST_FIND_DETAIL_REQUEST);
        refreshOnResume = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.past_finds, menu);

        searchItem = menu.findItem(R.id.action_search);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(true);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        // Letting the expanded search grow to the display width lets it span the action bar.
        searchView.setMaxWidth(getWindowManager().getDefaultDisplay().getWidth());

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // An unknown item id keeps the current order, but it is still saved, the list still
        // reloads (through the query while search shows one), and the event counts as handled.
        switch (item.getItemId()) {
            case R.id.sort_by_name_asc:
                sort = Sort.DESCRIPTION_ASC;
                break;
            case R.id.sort_by_name_desc:
                sort = Sort.DESCRIPTION_DESC;
                break;
            case R.id.sort_by_date_asc:
                sort = Sort.DATE_ASC;
                break;
            case R.id.sort_by_date_desc:
                sort = Sort.DATE_DESC;
                break;
            default:
                break;
        }

        setSort(sort);
        // With an open search and text, the query runs again so the filtered rows follow the new
        // order.
        if (!searchView.isIconified() && currentSearchText != null) {
            onQueryTextChange(currentSearchText);
        } else {
            resetItemsList();
        }

        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        currentSearchText = newText;
        // An empty query shows every item instead of searching.
        if (newText.length() == 0) {
            resetItemsList();
        } else {
            // The rows are copied into Item objects before the cursor is closed, so the adapter
            // never holds the closed cursor.
            Cursor c = searcher.search(newText, SEARCH_COLUMNS, sort.column, sort.ascending, true);
            adapter.setItemList(createItemsFromCursor(c));
            adapter.notifyDataSetChanged();
            c.close();
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting is consumed with no extra work, because the filtering already happens on each
        // text change.
        return true;
    }

    @Override
    public boolean onClose() {
        Log.i(TAG, "onClose");
        resetItemsList();
        currentSearchText = null;
        // Returning false lets SearchView carry out its default collapse after the list is reset.
        return false;
    }

    @Override
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed");
        // The first back press collapses an open search, and a second press leaves the screen.
        if (!searchView.isIconified()) {
            Log.i(TAG, "collapseActionView");
            searchView.setIconified(true);
        } else {
            super.onBackPressed();
        }
    }

    private void resetItemsList() {
        adapter.setItemList(getDatabaseManager().getAllItems(sort.column, sort.ascending));
        adapter.notifyDataSetChanged();
    }

    private String getSort() {
        return getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString(PREFS_SORT_KEY, Sort.DESCRIPTION_ASC.name());
    }

    private void setSort(Sort sort) {
        // commit writes synchronously, so the sort is saved before the list reloads.
        getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putString(PREFS_SORT_KEY, sort.name()).commit();
    }

    private ArrayList<Item> createItemsFromCursor(Cursor cursor) {
        ArrayList<Item> itemList = new ArrayList<Item>();
        // The cursor starts before the first row, so moveToNext visits every row. A cursor with no
        // rows gives an empty list.
        while (cursor.moveToNext()) {
            Item item =
                    new Item(
                            cursor.getLong(
                                    cursor.getColumnIndex(
                                            EvviVanDatabseHelper.Column.ITEM_ID.toString())));
            item.setDescription(
                    cursor.getString(
                            cursor.getColumnIndex(
                                    EvviVanDatabseHelper.Column.ITEM_DESCRIPTION.toString())));
            item.setLatitude(
                    cursor.getDouble(
                            cursor.getColumnIndex(
                                    EvviVanDatabseHelper.Column.ITEM_LOCATION_LATITUDE.toString())));
            item.setLongitude(
                    cursor.getDouble(
                            cursor.getColumnIndex(
                                    EvviVanDatabseHelper.Column.ITEM_LOCATION_LONGITUDE.toString())));
            item.setFindDate(
                    cursor.getLong(
                            cursor.getColumnIndex(
                                    EvviVanDatabseHelper.Column.ITEM_FIND_DATE.toString())));
            // Only the category id is copied from the row into a new MLCategory.
            item.setCategory(
                    new MLCategory(
                            cursor.getLong(
                                    cursor.getColumnIndex(
                                            EvviVanDatabseHelper.Column.ITEM_CATEGORY.toString()))));
            item.setNotes(
                    cursor.getString(
                            cursor.getColumnIndex(
                                    EvviVanDatabseHelper.Column.ITEM_NOTES.toString())));
            itemList.add(item);
        }
        return itemList;
    }
}
