package com.bravano.vvportal.exception;

/**
 * The data of a download cannot be used: the queue gives the book up (PdfDownloadThread.execute)
 * instead of retrying it.
 */
public class DataException extends Exception {

    public DataException(String message) {
        super(message);
    }
}
