/*
 * Holds one playlist track's title, path, description and track type as public fields filled by
 * the constructor.
 */
package com.brilavio.djdjberbezakastakaliasis.offline;

/**
 * One track of a playlist.
 */
public class AudioItem {
    public String title;
    public String path;
    public String description;
    /**
     * A value of "stream" makes the player skip tag reading and show only title and path.
     */
    public String trackType;

    public AudioItem(String title, String path, String description, String trackType) {
        this.title = title;
        this.path = path;
        this.description = description;
        this.trackType = trackType;
    }
}
