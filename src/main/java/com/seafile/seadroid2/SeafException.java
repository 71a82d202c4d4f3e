package com.seafile.seadroid2;

/**
 * A failed call to the server: an HTTP status code, or one of the codes below, with its message.
 */
public class SeafException extends Exception {
    /**
     * Codes 1 to 3 sit below every HTTP status, so getCode tells these apart from a status the
     * server returned.
     */
    public static final SeafException networkException = new SeafException(1, "Network error");
    public static final SeafException sslException = new SeafException(2, "SSL error");
    public static final SeafException illFormatException = new SeafException(3, "Ill-formatted data");

    private final int code;

    public SeafException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
