/*
 * Keeps one sort choice and builds a new comparator for MediaFileInfo from it. getComparator reads
 * the choice at the moment of the call, so setSortMethod must come first.
 */
package com.calnodor.util;

import com.calnodor.entity.MediaFileInfo;

import java.util.Comparator;

/**
 * Holds the chosen sort method and gives the comparator for it: name A-Z, date newest first,
 * size largest first.
 */
public class FileSortHelper {

    public enum SortMethod {
        name, date, size
    }

    private SortMethod sortMethod = SortMethod.name;

    public void setSortMethod(SortMethod sortMethod) {
        this.sortMethod = sortMethod;
    }

    public Comparator<MediaFileInfo> getComparator() {
        switch (sortMethod) {
            case date:
                return new Comparator<MediaFileInfo>() {
                    @Override
                    public int compare(MediaFileInfo a, MediaFileInfo b) {
                        // Comparing b to a reverses the order: a file modified at 200 comes before
                        // one modified at 100.
                        return Long.compare(b.ModifiedDate, a.ModifiedDate);
                    }
                };
            case size:
                return new Comparator<MediaFileInfo>() {
                    @Override
                    public int compare(MediaFileInfo a, MediaFileInfo b) {
                        // Largest first, in the same way: 5000 bytes before 300.
                        return Long.compare(b.fileSize, a.fileSize);
                    }
                };
            default:
                return new Comparator<MediaFileInfo>() {
                    @Override
                    public int compare(MediaFileInfo a, MediaFileInfo b) {
                        // Case is ignored, so "apple" comes before "Banana".
                        return a.fileName.compareToIgnoreCase(b.fileName);
                    }
                };
        }
    }
}
