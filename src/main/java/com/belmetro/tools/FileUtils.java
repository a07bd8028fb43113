/*
 * Copies an input stream or appends text to files, mainly under the external storage root. The
 * constructor records that root only when storage is mounted and its directory exists; createSDDir
 * and isFileExist build their paths from it. writeToSDfromInput chains the other methods: it
 * creates the directory, creates the file at the resulting absolute path, then copies the stream
 * into it. I/O errors are printed and swallowed, so callers get a File back even when nothing was
 * written.
 */
package com.belmetro.tools;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {     
    /**
     * External storage root with a trailing "/", set once in the constructor; it stays null when
     * storage is unmounted or its root directory is missing.
     */
    private String SDPath;

    public FileUtils() {  
       if (Environment.MEDIA_MOUNTED.equals(Environment    
                    .getExternalStorageState())
               && Environment.getExternalStorageDirectory().exists()) {    
            SDPath = Environment.getExternalStorageDirectory().getAbsolutePath()    
                    + "/";    
        }   
    }  
 
    /**  
     * 在SD卡上创建文件  
     */    
    public File createSDFile(String fileName) {    
        // The name is used as given, not prefixed with SDPath, which is why writeToSDfromInput
        // passes an absolute path. createNewFile does nothing if the file exists, so an existing
        // file is returned unchanged.
        File file = new File(fileName);    
        try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}    
        return file;    
    }    
 
    /**  
     * 在SD卡上创建目录  
     */    
    public File createSDDir(String dirName) {    
        File dir = new File(SDPath + dirName);    
        // mkdirs also creates missing parent folders and returns false if the directory already
        // exists. That result is ignored.
        dir.mkdirs();    
        return dir;    
    }    
 
    /**  
     * 判断SD卡是否存在文件  
     */    
    public boolean isFileExist(String fileName) {    
        // The name is resolved against SDPath, so it must be relative to the storage root.
        File file = new File(SDPath + fileName);    
        return file.exists();    
    }

    public File writeToSDfromInput(String dir,String fileName,InputStream input){
        File file = null;
        OutputStream output = null;
        // Replacing dir with the created directory's absolute path plus "/" makes fileName land
        // inside that directory.
        dir = createSDDir(dir).getAbsolutePath() + "/";
        file = createSDFile(dir + fileName);
        try {
            // Opening without append truncates any earlier content of the file.
            output = new FileOutputStream(file);
            byte buffer[] = new byte[4*1024];
            int len;
            // read returns -1 at end of stream, and only len bytes are written because the last
            // chunk may be partial; for example, 10000 bytes arrive as 4096, 4096 and 1808.
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
            output.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the file handle even when the copy fails partway.
            try {
                if (output != null)
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        // The file is returned even if the copy failed, so it may be empty or partly written.
        return file;
    }

    /**
     * @param strFilePath 储存路径
     * @param context 写入内容
     */

    public void RandomLogWrited(String strFilePath,String context) {
        FileWriter writer = null;

        try {
            // 打开一个写文件器，构造函数中的第二个参数true表示以追加形式写文件
            writer = new FileWriter(strFilePath, true);
            // 每次写入时，都换行写
            writer.write("\n");
            // Because the newline is written before the content, the file starts with an empty
            // line and each call adds exactly one line break.
            writer.write(context);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (writer != null)
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
