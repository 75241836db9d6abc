// Stand-in for the Cashfree PG Android SDK, which no registry here serves (see README).
package com.cashfree.pg.base.exception;

public class CFException extends Exception {
    public CFException(String message) { super(message); }
}
