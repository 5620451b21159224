/*
 * File-system helpers for copying one file, copying a folder tree and deleting a tree. The copy
 * methods report failure through their boolean result and print the exception instead of throwing
 * it.
 */
package com.sybedor.game.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileUtils {

    /**
     * Returns false when the source does not exist or any step throws, and true once the whole
     * content is written. The target's parent folders are created first, and an existing target is
     * overwritten.
     */
    public static boolean copyFile(String oldPath, String newPath){
        try {
            int bytesum = 0;int byteread = 0;
            File oldFile = new File(oldPath);
            if (oldFile.exists()) { //文件存在时
                InputStream inStream = new FileInputStream(oldPath); //读入原文件
                new File(newPath).getParentFile().mkdirs();
                // Both streams are closed when the copy ends or fails.
                try (inStream; FileOutputStream fs = new FileOutputStream(newPath)) {
                    byte[] buffer = new byte[1444];
                    // The running total is printed after each chunk. For a 3000-byte file read in
                    // full 1444-byte chunks, the prints are 1444, 2888 and 3000.
                    while ( (byteread = inStream.read(buffer)) != -1) {
                        bytesum += byteread; //字节数 文件大小
                        System.out.println(bytesum);
                        fs.write(buffer, 0, byteread);
                    }
                }
                return true;
            }
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Copies recursively; returns false on the first exception, in this folder or a sub-folder,
     * leaving a partial copy behind.
     */
    public static boolean copyFolder(String oldPath, String newPath) {
        try {
            //如果文件夹不存在 则建立新文件夹
            (new File(newPath)).mkdirs();
            //读取整个文件夹的内容
            File oldDir=new File(oldPath);
            String[] file=oldDir.list();
            File temp=null;

            // Copies each entry of the source folder: files keep their names in the target and
            // overwrite existing ones, and folders are copied by recursion.
            for(int i = 0; i < file.length; i++){
                // Checking for a trailing separator avoids doubling it when the source path
                // already ends with one.
                if(oldPath.endsWith(File.separator)){
                    temp=new File(oldPath+file[i]);
                }else{
                    temp=new File(oldPath+File.separator+file[i]);
                }

                if(temp.isFile()){
                    FileInputStream input = new FileInputStream(temp);
                    try (input; FileOutputStream output = new FileOutputStream(newPath + "/" + temp.getName())) {
                        byte[] buffer = new byte[1024 * 5];
                        int len;
                        while ( (len = input.read(buffer)) != -1) {
                            output.write(buffer, 0, len);
                        }
                        output.flush();
                    }
                }
                if(temp.isDirectory()){//如果是子文件夹
                    if (!copyFolder(oldPath + "/" + file[i], newPath + "/" + file[i])) {
                        return false;
                    }
                }
            }
            return true;
        }
        catch (Exception e) {
            System.out.println("复制整个文件夹内容操作出错");
            e.printStackTrace();
        }
        return  false;
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static void deleteFolder(File dir) {
        // Children are deleted first because a folder must be empty to be deleted. For a plain
        // file listFiles returns null, so only the file itself is deleted.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteFolder(f);
            }
        }
        dir.delete();
    }
}
