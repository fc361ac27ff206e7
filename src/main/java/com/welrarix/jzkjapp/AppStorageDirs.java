/*
 * Resolves absolute paths for picture and document folders on external storage, picking the scheme
 * by API level. From Android 10 (Q) on, it uses the app-specific external files directory that the
 * Context provides. Below Q, it builds paths under the external storage root in a folder named
 * after the last segment of the package name, and creates them when they are absent. The picture
 * cache variant also gets a .nomedia marker so media scanners skip it.
 */
package com.welrarix.jzkjapp;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * description： 公共目录获取
 */
public class AppStorageDirs {

    private String appDirName;
    private Context context;

    /**
     * 构造方法
     *
     * @param context
     */
    public AppStorageDirs(Context context) {
        this.context = context;
        appDirName = context.getPackageName();
        // Keeps only the text after the last dot, so a package a.b.c gives c; a name with no dot
        // stays whole because lastIndexOf returns -1 and the substring starts at 0.
        appDirName = appDirName.substring(appDirName.lastIndexOf(".") + 1);
    }

    /**
     * 获取图片公共目录
     *
     * @param isPermanent true:永久目录，false：缓存目录
     * @return
     */
    public String getPicturesDirectory(boolean isPermanent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //Android 10 起使用应用专属的外部目录
            File picturesDir = context.getExternalFilesDir(isPermanent ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_PICTURES + "/cache");
            // getExternalFilesDir returns null when shared storage is unavailable, and callers
            // then receive an empty string instead of a path.
            if (picturesDir != null) {
                if (!isPermanent) {
                    ensureNoMediaFile(picturesDir.getAbsolutePath());
                }
                return picturesDir.getAbsolutePath();
            }
            return "";
        } else {
            if (isPermanent) {
                //图片永久目录
                String dirPath = Environment.getExternalStorageDirectory() + "/" + appDirName + "/" + Environment.DIRECTORY_PICTURES;
                File dir = new File(dirPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                return dir.getAbsolutePath();
            } else {
                String dirPath = Environment.getExternalStorageDirectory() + "/" + appDirName + "/" + Environment.DIRECTORY_PICTURES + "/cache";
                File dir = new File(dirPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // Runs after mkdirs so that the marker file can be created inside the new
                // directory.
                ensureNoMediaFile(dirPath);
                return dirPath;
            }
        }
    }


    /**
     * 让图库忽略这个目录
     *
     * @param dirPath
     */
    private void ensureNoMediaFile(String dirPath) {
        File file = new File(dirPath, ".nomedia");
        // The marker is created only when absent, so repeated calls do nothing extra; an
        // IOException is printed, and the caller still returns the directory path.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取文档公共目录
     */
    public String getDocumentsDirectory() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File documentsDir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
            if (documentsDir != null) {
                return documentsDir.getAbsolutePath();
            }
            return "";
        } else {
            //文档目录
            String dirPath = Environment.getExternalStorageDirectory() + "/" + appDirName + "/" + Environment.DIRECTORY_DOCUMENTS;
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            return dir.getAbsolutePath();
        }
    }


}
