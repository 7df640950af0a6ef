package com.evvivan.gofind.database;

/**
 * Holds only an id; the name is loaded from the database on first request.
 */
public class MLCategory {

    private Long categoryID;
    private String categoryName;

    public MLCategory(Long categoryID) {
        this.categoryID = categoryID;
        this.categoryName = null;
    }

    /**
     * A null or empty name returns null without a database call.
     */
    public static MLCategory createCategory(String categoryName) {
        return ((categoryName != null && categoryName.length() > 0) ? DatabaseManager.getInstance().createCategory(categoryName) : null);
    }

    /**
     * The name of this category. Also known as tag name.
     * @return The name of this category.
     */
    public String getCategoryName() {
        // While the name is null, every call repeats the database lookup.
        if (categoryName == null) categoryName = DatabaseManager.getInstance().getCategoryName(categoryID);
        return categoryName;
    }

    protected Long getCategoryID() {
        return categoryID;
    }
}
