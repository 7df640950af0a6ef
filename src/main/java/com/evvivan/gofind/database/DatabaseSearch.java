package com.evvivan.gofind.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

/**
 * Helper is meant for SQLite databases only where it can perform searches
 * Includes: populating search database, searching the search database
 */
public class DatabaseSearch {
    private static final String TAG = DatabaseSearch.class.getSimpleName();
    protected static final String SEARCH_TABLE = "search_table";
    protected static final String RESULTS_TABLE = "results_table";

    // Queries
    protected static final String QUERY_DROP_TABLE = "DROP TABLE IF EXISTS %s";
    /**
     * Both FTS3 tables get the same column list, taken from the data-set query, so rows can be
     * copied into them with INSERT ... SELECT.
     */
    protected static final String QUERY_CREATE_TABLE = "CREATE VIRTUAL TABLE %s using FTS3(%s)";
    /**
     * The third argument is a whole SELECT statement, and the insert copies every row it returns.
     */
    protected static final String QUERY_INSERT_INTO_TABLE = "INSERT INTO %s(%s) %s";
    /**
     * The MATCH text sits inside single quotes, so its apostrophes must already be doubled, as
     * formatSearchPhrase does.
     */
    protected static final String QUERY_SEARCH = "SELECT * FROM search_table WHERE %s MATCH '%s'";
    /**
     * The second placeholder is either "" or " DESC". DISTINCT collapses a row that matched in
     * more than one column.
     */
    protected static final String QUERY_RESULTS = "SELECT DISTINCT * FROM results_table ORDER BY %s%s";
    protected static final String QUERY_RESULTS_ALL = "SELECT * FROM search_table ORDER BY %s%s";
    protected static final String QUERY_SELECT_TABLE = "SELECT * FROM %s";

    // Database helper for populating search data and performing searches
    private SQLiteOpenHelper database;

    // Columns used by database helper
    private String dataSetColumns;

    /**
     * Default constructor (Remember to set databaseHelper!)
     */
    public DatabaseSearch(){
    }

    /**
     * Constructor (sets the DatabaseHelper)
     * @param database is the database being used for searches
     */
    public DatabaseSearch(SQLiteOpenHelper database){
        this.database = database;
    }

    /**
     * Populates the data that will be searched.
     * @param searchDatabaseHelper is the searchable database helper
     * @param searchableQueryDataSet is the query of the data set that is going to be used in the search
     */
    public void populateSearchTable(SQLiteOpenHelper searchDatabaseHelper, String searchableQueryDataSet){
        this.database = searchDatabaseHelper;
        populateSearchData(searchableQueryDataSet);
    }

    /**
     * Keeps whichever helper is already set. If none is set, populateSearchData throws
     * NullPointerException.
     */
    public void populateSearchTable(String searchableTableName){
        String dataSetQueryAll = String.format(QUERY_SELECT_TABLE, searchableTableName);

        populateSearchData(dataSetQueryAll);
    }

    /**
     * Get database being used for the search
     * @return database being used for the search
     */
    protected SQLiteOpenHelper getDatabase(){
        return this.database;
    }

    /**
     * Get columns that are being searched
     * @return columns that are being searched
     */
    protected String getDataSetColumns(){
        return this.dataSetColumns;
    }


    /**
     * Populates the data that will be searched for the first time.
     * @param queryForDataSet is the query that will select the data to be searched
     */
    public synchronized void populateSearchData(String queryForDataSet){

        if(database == null){
            Log.e(TAG, "DatabaseHelper has not been set!!! Please set before setting query data set");
            throw new NullPointerException();
        }

        // Both tables are dropped and rebuilt on every call, so earlier search data is always
        // discarded.
        SQLiteDatabase db = database.getWritableDatabase();

        // Drop all searchable tables
        db.execSQL(String.format(QUERY_DROP_TABLE, SEARCH_TABLE));
        db.execSQL(String.format(QUERY_DROP_TABLE, RESULTS_TABLE));

        // Extract the columns that are being selected
        Cursor dataSetCursor = db.rawQuery(queryForDataSet, new String[]{});
        // Columns are read from the query's cursor. For example, "SELECT _id, description FROM
        // items" gives "_id, description". Later searches rely on this value, so
        // populateSearchData must run on this instance before a keyword search.
        dataSetColumns = TextUtils.join(", ", dataSetCursor.getColumnNames());
        dataSetCursor.close();
        db.close();

        db = database.getWritableDatabase();

        // Form string to create search table
        String createSearchTableQuery = String.format(QUERY_CREATE_TABLE, SEARCH_TABLE, dataSetColumns);
        db.execSQL(createSearchTableQuery);

        // Form string to create results table
        String createResultsTableQuery = String.format(QUERY_CREATE_TABLE, RESULTS_TABLE, dataSetColumns);
        db.execSQL(createResultsTableQuery);

        // Create the insert query for the data in search table
        String insertDataSetQuery = String.format(QUERY_INSERT_INTO_TABLE, SEARCH_TABLE, dataSetColumns, queryForDataSet);
        db.execSQL(insertDataSetQuery);

        db.close();
    }

    /**
     * Searches the columns that are in the passed columnsToSearch that are immediate columns within the table
     * that was used to populateSearchData().
     * Does not search parent tables.
     * @param searchString is the search text
     * @param columnsToSearch are the columns to be searched from SEARCH_TABLE
     * @param sortByColumn is the column to be sorted by
     * @param isAscending if enabled, the results will be order in ascending order
     * @param isExactWildCard if enabled, the search will include wildcards on END of string
     * @return the cursor of the results of the search
     */
    public synchronized Cursor search(String searchString, String[] columnsToSearch, String sortByColumn, boolean isAscending, boolean isExactWildCard){
        // The raw phrase is split into keywords first, so the wildcard and escaping rules of
        // formatSearchPhrase apply here.
        String[] keywords = formatSearchPhrase(searchString, isExactWildCard);
        return search(keywords, columnsToSearch, sortByColumn, isAscending);
    }

    /**
     * Searches the columns that are in the passed columnsToSearch that are immediate columns within the table
     * that was used to populateSearchData().
     * Does not search parent tables.
     * @param keywords are the keywords being searched for
     * @param columnsToSearch are the columns to be searched from SEARCH_TABLE
     * @param sortByColumn is the column to be sorted by
     * @param isAscending if enabled, the results will be order in ascending order
     * @return the cursor of the results of the search
     */
    public synchronized Cursor search(String[] keywords, String[] columnsToSearch, String sortByColumn, boolean isAscending){
        // Get the database that will be used to query the search results
        SQLiteDatabase db = database.getWritableDatabase();

        Cursor results;

        // Null, empty, or a lone "*" returns every row of search_table and leaves results_table
        // untouched. An empty phrase reaches this branch as ["*"].
        if(keywords == null || keywords.length == 0 || (keywords.length == 1 && keywords[0].equals("*"))) {
            // Form the query used to get all items
            String queryResult = String.format(QUERY_RESULTS_ALL, sortByColumn,
                    (isAscending) ? "" : " DESC");

            // Query the database and collect results in cursor
            results = db.rawQuery(queryResult, new String[]{});
        }else{
            // Delete everything in results_table for next search
            database.getWritableDatabase().delete(RESULTS_TABLE, null, null);

            // Format the keywords
            String formattedKeywords = formatSearchKeywords(keywords);

            // Populate the RESULTS_TABLE with the results for each column
            for (String column : columnsToSearch) {
                // Form the query that will return results with the column being searched for
                String searchQuery = String.format(QUERY_SEARCH, column, formattedKeywords);
                Log.i(TAG, "SearchQuery: " + searchQuery);

                // Form the query to insert the results into results table
                String insertQuery = String.format(QUERY_INSERT_INTO_TABLE, RESULTS_TABLE, dataSetColumns, searchQuery);

                // Add result to RESULTS_TABLE
                db.execSQL(insertQuery);
            }

            // Form the query used to order the results
            String queryResult = String.format(QUERY_RESULTS, sortByColumn,
                    (isAscending) ? "" : " DESC");

            // Query the database and collect results in cursor
            results = db.rawQuery(queryResult, new String[]{});
        }

        // Return the result of the query
        return results;
    }

    /**
     * Turns a typed phrase into keywords. Leading spaces are removed, and any trailing space turns
     * the wildcard off. For example, "gold ring" with the wildcard on gives ["gold", "ring*"],
     * while "gold ring " gives ["gold", "ring"]. A null phrase throws.
     */
    protected String[] formatSearchPhrase(String searchPhrase, boolean isExactWildcard){
        Log.i(TAG, "OriginalPhrase: " + searchPhrase);

        // Trim the string of white space before and after
        while(searchPhrase.startsWith(" ")){
            searchPhrase = searchPhrase.substring(1);
        }
        while(searchPhrase.endsWith("  ")){
            searchPhrase = searchPhrase.substring(0, searchPhrase.length()-1);
        }
        if(searchPhrase.endsWith(" ")){
            isExactWildcard = false;
            searchPhrase = searchPhrase.trim();
        }

        // Only scrub a non-empty phrase
        if(searchPhrase.length() > 0) {
            // Create an array of characters from the phrase
            char[] charArray = searchPhrase.toCharArray();

            // Scrub string from symbols that interferes with search
            for (int i = 0; i < charArray.length; i++) {
                // Each listed symbol becomes a space, so "a-b" is searched as the two words "a"
                // and "b".
                switch (charArray[i]) {
                    case '/':
                    case '[':
                    case ']':
                    case '\\':
                    case '^':
                    case '-':
                    case '?':
                    case '*':
                    case '@':
                    case '{':
                    case '}':
                    case '#':
                    case '$':
                    case '%':
                    case '&':
                        // Remove symbols by changing to word deliminator
                        charArray[i] = ' ';
                        break;
                }
            }

            // Change the searchPhrase to a string without symbols; a symbol at either end leaves
            // no space there, so no lone "*" keyword follows
            searchPhrase = new String(charArray).trim();
            // A word of quotation marks alone holds no term to match, so it is dropped as well
            searchPhrase = searchPhrase.replaceAll("(^| )['\"]+(?= |$)", " ").trim();
            Log.i(TAG, "Phrase with Symbols Removed: " + searchPhrase);

            // Turn quotations into apostrophes and escape them for the query
            searchPhrase = searchPhrase.replace('"', '\'');
            searchPhrase = searchPhrase.replace("'", "''");
            Log.i(TAG, "Phrase with apostrophes and quotations removed: " + searchPhrase);
        }

        // If it is an exact wild card, then add the '*' to the end of the phrase
        if(isExactWildcard || searchPhrase.length() == 0){
            searchPhrase = searchPhrase.concat("*");
        }

        // Split searchPhrase into an array of keywords based on spaces
        String[] keywords = searchPhrase.trim().split(" +");

        // Return the keywords extracted
        return keywords;
    }

    /**
     * Formats keywords into the search queries syntax
     * @param keywords is the list of words to be searched for in a query
     * @return a String that can be used as a search query with the given keywords
     */
    protected String formatSearchKeywords(String[] keywords){
        // Concantenate single words into a search string
        String searchWord = "";
        // Each keyword is quoted, so a typed OR or NEAR is searched as a word, and a trailing "*"
        // inside the quotes stays a prefix match. Several keywords are joined with NEAR/4; for
        // example, ["gold", "ring"] gives "gold" NEAR/4 "ring", which allows at most four other
        // terms between the words.
        if(keywords.length == 1){
            // Set the keyword to the first and only entry in list
            searchWord = "\"" + keywords[0] + "\"";
        }else{
            // NEAR condition
            String searchMethod = " NEAR/4 ";

            // Concantenate words as phrases using "MyWord" format
            // Note this format is for phrase detection
            for(int i = 0; i < keywords.length; i++){
                searchWord = searchWord + "\"" + keywords[i] + "\"";
                if(i != keywords.length - 1){
                    searchWord = searchWord + searchMethod;
                }
            }
        }

        // Return a search word
        return searchWord;
    }

}
