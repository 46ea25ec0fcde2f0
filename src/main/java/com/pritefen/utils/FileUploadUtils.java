package com.pritefen.utils;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.IdUtil;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * Names and places uploaded or generated files.
 */
public class FileUploadUtils {

    private FileUploadUtils() {
    }

    /**
     * "/yyyy/MM/dd/{uuid}_{fileName}": a date folder and a name unique per call.
     */
    public static String createDateIndexFileName(String fileName) {
        return "/" + DateUtil.format(new Date(), "yyyy/MM/dd") + "/" + IdUtil.fastSimpleUUID() + "_" + fileName;
    }

    /**
     * The file baseDir + fileName, with its parent folders created.
     */
    public static File getAbsoluteFile(String baseDir, String fileName) throws IOException {
        File file = new File(baseDir + fileName);
        File parent = file.getParentFile();
        if (!parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create folder " + parent);
        }
        return file;
    }
}
