/*
 * Serializable record of one media file, with public fields for location, size, times, access
 * flags, a category and a selection flag; the path and name strings start empty instead of null.
 */
package com.calnodor.entity;

import java.io.Serializable;

public class MediaFileInfo implements Serializable {

	private static final long serialVersionUID = 401314654472890540L;
	public long dbId;
    public String folderPath = "";
    public String filePath = "";
    public String fileName = "";
    public long fileSize;
    public long ModifiedDate;
    public long duration;
    public int Count;
    public boolean canRead;
    public boolean canWrite;
    public boolean isHidden;
    public FileCategory fileType;
    public boolean Selected;
    
    public static enum FileCategory implements Serializable {
    	Music, Video, Picture, Doc, Apk, Other, Albums, PicBack
    }
}
