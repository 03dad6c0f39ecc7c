// Stand-in for the DripPay billing SDK (not served): a plain stand-in that answers unpaid.
package com.iflytek.drip.exception;

public class DripPayException extends Exception {

    public DripPayException(String message) {
        super(message);
    }
}
