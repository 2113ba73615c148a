// Stand-in for com.kbeanie:multipicker (not served here): a picked picture's file.
package com.kbeanie.multipicker.api.entity;

public class ChosenImage {

    private final String originalPath;

    public ChosenImage(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }
}
