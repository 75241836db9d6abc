// Stand-in for the Cashfree PG Android SDK, which no registry here serves (see README).
package com.cashfree.pg.core.api.utils;

public class CFErrorResponse {
    private final String message;

    public CFErrorResponse(String message) { this.message = message; }

    public String getMessage() { return message; }
}
