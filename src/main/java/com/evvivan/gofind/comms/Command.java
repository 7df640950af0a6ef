/*
 * Base for protocol commands, which are Frames. It also defines the kinds of parse failure and a
 * checked exception that carries one of them.
 */
package com.evvivan.gofind.comms;

public abstract class Command implements Frame {

    public enum ParseError {
        NULL_OR_EMPTY_INPUT("Input is either empty or null"),
        MISSING_DATA("Input is shorter that minimum Muppet Frame length"),
        INCORRECT_START("Incorrect START byte"),
        CRC_MISMATCH("CRC failed"),
        CORRUPTED_DATA("SIZE and length of data mismatch"),
        PARSING_FAILED("Could not parse input into command, please check that data is correct"),
        UNKNOWN_COMMAND("Unknown command, please made sure detector supports this command"),
        /**
         * OTHER has an empty message, so an exception built from it alone prints as an empty
         * string unless a message is passed in.
         */
        OTHER("");

        public final String message;

        ParseError(String message) {
            this.message = message;
        }
    }

    public static class InputParsingException extends Exception {

        private static final long serialVersionUID = -5685325303497463270L;

        public ParseError error;
        public String message;

        public InputParsingException(ParseError error) {
            this(error, error.message);
        }

        /**
         * The given message replaces the enum's text, and toString returns it unchanged, including
         * a null.
         */
        public InputParsingException(ParseError error, String message) {
            this.error = error;
            this.message = message;
        }

        @Override
        public String toString() {
            return message;
        }
    }
}
