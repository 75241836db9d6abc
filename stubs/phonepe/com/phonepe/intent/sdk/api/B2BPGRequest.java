// Stand-in for the PhonePe intent SDK, which no registry here serves (see README).
package com.phonepe.intent.sdk.api;

public class B2BPGRequest {
    String data, checksum, url;
}
