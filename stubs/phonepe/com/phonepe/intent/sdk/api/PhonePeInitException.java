// Stand-in for the PhonePe intent SDK, which no registry here serves (see README).
package com.phonepe.intent.sdk.api;

public class PhonePeInitException extends Exception {
    public PhonePeInitException(String message) { super(message); }
}
