// Stand-in for the PhonePe intent SDK, which no registry here serves (see README).
package com.phonepe.intent.sdk.api;

public class B2BPGRequestBuilder {
    private final B2BPGRequest request = new B2BPGRequest();

    public B2BPGRequestBuilder setData(String data) { request.data = data; return this; }
    public B2BPGRequestBuilder setChecksum(String checksum) { request.checksum = checksum; return this; }
    public B2BPGRequestBuilder setUrl(String url) { request.url = url; return this; }
    public B2BPGRequest build() { return request; }
}
