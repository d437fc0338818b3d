package com.tormedex.crop;

import com.tormedex.utils.StorageUtil;

import java.io.File;

public class FileDirectoryUtils {

    /** The folder for cropped images, made when missing; it ends with a separator. */
    public static String getDirectory() {
        File dir = new File(StorageUtil.getSdcardPath(), ".ishugui/image");
        // The result is ignored; a folder that already exists is fine.
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
