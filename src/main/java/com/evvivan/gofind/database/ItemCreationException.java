/*
 * Checked exception that DatabaseManager throws when a createItem argument is null.
 */
package com.evvivan.gofind.database;

public class ItemCreationException extends Exception {
    public ItemCreationException() {}
    public ItemCreationException(String message) {
        super(message);
    }
}
