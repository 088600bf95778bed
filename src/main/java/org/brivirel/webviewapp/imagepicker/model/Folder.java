/*
 * Groups media items under one bucket with a display name and a path; the list is kept by
 * reference, so changes to the list passed in show through getItems, and setItems replaces it.
 */
package org.brivirel.webviewapp.imagepicker.model;

import java.util.ArrayList;

public class Folder {

    private int bucketId;

    private String name;

    private String path;

    private ArrayList<MediaItem> items;

    public Folder(int id, String name, String path, ArrayList<MediaItem> items) {
        this.bucketId = id;
        this.name = name;
        this.path = path;
        this.items = items;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public ArrayList<MediaItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<MediaItem> items) {
        this.items = items;
    }
}
