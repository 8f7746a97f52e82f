package com.example.admin.videotomp3.classes;

/**
 * One row of a list: a title and the file's local path.
 */
public class HolderClass {
    private String title;
    private String localPath;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
