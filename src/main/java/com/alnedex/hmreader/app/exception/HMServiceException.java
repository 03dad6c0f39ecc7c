package com.alnedex.hmreader.app.exception;

/**
 * A generic exception indicating that service failed for some reason.
 */
public class HMServiceException extends Exception {
}
