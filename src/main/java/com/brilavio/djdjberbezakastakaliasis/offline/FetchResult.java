package com.brilavio.djdjberbezakastakaliasis.offline;

/**
 * A fetched track: where it can be played from and its content type.
 */
public class FetchResult {
    public final String location;
    public final String contentType;

    public FetchResult(String location, String contentType) {
        this.location = location;
        this.contentType = contentType;
    }
}
