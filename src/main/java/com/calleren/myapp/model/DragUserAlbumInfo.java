package com.calleren.myapp.model;

/**
 * Extends the user album entry with a plus-item flag and an integer flag.
 */
public class DragUserAlbumInfo extends UserAlbumInfo{

    public DragUserAlbumInfo() {
    }

    public boolean mIsPlus = false;

    public int flag = 0;

}
