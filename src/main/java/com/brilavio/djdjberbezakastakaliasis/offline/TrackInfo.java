package com.brilavio.djdjberbezakastakaliasis.offline;

/**
 * The tags read from a track's file.
 */
public class TrackInfo {
    public String artist;
    public String title;
    public String album;
    public String genre;
    public String year;
}
