/*
 * Appends text entries to a per-day file in a crash folder under the app's external cache
 * directory. writeCrashLog picks the folder and the file name. appendToFile then has createFile
 * and createDirectory make sure both exist, and writes the text plus a line break at the file's
 * end. One lazily created instance is shared.
 */
package com.ralvizo.hejing.ble;

import com.ralvizo.hejing.BaseApplication;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * CrashFileWriter
 *  crash to file
 */

public class CrashFileWriter {

    /**
     * Volatile so the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile CrashFileWriter instance;

    public  static CrashFileWriter getInstance(){
        if (instance==null){
            synchronized(CrashFileWriter.class){
                if (instance==null) instance=new CrashFileWriter();
            }
        }
        return instance;
    }

    public void writeCrashLog(String crash){
        // With no application instance or no external cache directory, the entry is dropped
        // without notice.
        if (BaseApplication.getInstance() != null) {
            File dir = BaseApplication.getInstance().getExternalCacheDir();
            if (dir != null) {
                String path = dir.getAbsolutePath() + "/crash/";
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                // The name starts with the current day in yyyy-MM-dd form, so every entry written
                // on the same day goes to the same file.
                String fileName = format.format(new Date()) + "-retection.txt";
                appendToFile(crash, path, fileName);
            }
        }
    }

    public void appendToFile(String content,String filedir,String filename){
        createFile(filedir,filename);
        // Folder and name are joined with no separator, so filedir must end in a slash, as the
        // path from writeCrashLog does.
        String filepath=filedir+filename;

        String realcontent = content + "\r\n";

        try {
            File file = new File(filepath);
            if (!file.exists()) {
                LogUtil.logDebug("Create the file:" + filepath);
                // mkdirs builds every missing parent folder, whereas createDirectory makes only
                // the last one.
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            LogUtil.logError(realcontent);
            // In "rwd" mode each content write reaches storage synchronously; seeking to the
            // current length makes the write an append.
            try (RandomAccessFile raf = new RandomAccessFile(file, "rwd")) {
                raf.seek(file.length());
                raf.write(realcontent.getBytes());
            }
        } catch (Exception e) {
            LogUtil.logError("Error on write File:" + e);
        }
    }
    public File createFile(String folderPath, String fileName) {
        createDirectory(folderPath);
        File file = null;
        try {
            file = new File(folderPath + fileName);
            if (!file.exists() ) {
                file.createNewFile();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        // Returned even if creation failed, so the file may not exist.
        return file;
    }

    /**
     * 创建文件夹
     *
     * @param directory
     */
    public static void createDirectory(String directory) {
        try {
            File path = new File(directory);
            if (!path.exists()) {
                // mkdir creates one level only and returns false, without throwing, when the
                // parent is missing.
                path.mkdir();
            }
        } catch (Exception e) {
            LogUtil.logInfo(e+"");
        }
    }
}
