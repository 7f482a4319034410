/*
 * Gathers the app's file, asset and preference helpers behind one lazily created shared instance.
 * Creating that instance through shared() also calls getMdxFiles. On a first run with mounted
 * external storage, that call creates the Zalronia/Mdx folder and fills it from the bundled
 * mdxFiles assets, so later calls only list it. getMdxFileStrings turns each listed file into one
 * Base64 string by reading it fully into bytes. Text files live under the app's internal files
 * directory, and long values go to private SharedPreferences. Most I/O errors are printed or
 * logged and come back as empty, null or false results instead of being thrown.
 */
package org.zalronia.fangewords.Tools.Data;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.zalronia.fangewords.Tools.MyApplication;
import org.zalronia.fangewords.Tools.SupportTools;

public class FileManager {

    /**
     * Created on the first shared() call and reused by every later one.
     */
    private static FileManager instance;
    /**
     * Request code passed to requestPermissions; the activity's permission result callback
     * receives this same value.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE };

    /**
     * Package-private, so classes outside this package reach the object only through shared().
     */
    FileManager(){}

    public static FileManager shared() {
        if (instance == null) {
            instance = new FileManager();
            instance.getMdxFiles();
        }
        return instance;
    }

    /**
     * Resolves a name against the app's private files directory; writeToFile and readFileContent
     * both go through it, so the same name always reaches the same file.
     */
    File getInternalFilePathWith(String fileName) {
        return new File(MyApplication.getContext().getFilesDir(), fileName);
    }

    void writeToFile(String fileName, String string) {
        File file = getInternalFilePathWith(fileName);
        if (!file.exists()) {
            try {
                // A failure here is only printed; the FileWriter below then tries to open the file
                // on its own.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // FileWriter without append mode replaces any earlier content, and try-with-resources
        // closes it even when write throws.
        try (FileWriter fileWriter = new FileWriter(file)) {
            fileWriter.write(string);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty string when the file is missing or unreadable, so callers cannot tell
     * either case from an empty file.
     */
    String readFileContent(String fileName) {
        File file = getInternalFilePathWith(fileName);
        StringBuilder sb = new StringBuilder();
        if (file.exists()) {
            try (FileReader fileReader = new FileReader(file);
                 BufferedReader bufferedReader = new BufferedReader(fileReader)) {
                String inputString;
                while ((inputString = bufferedReader.readLine()) != null){
                    // readLine strips line endings, so a newline is added back after every line;
                    // "a\nb" on disk reads back as "a\nb\n".
                    sb.append(inputString).append("\n");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    boolean exists(File file) {
        return file.exists();
    }

    /**
     * Deletes only the direct children of dir and returns true only when dir had at least one
     * entry and every delete succeeded; a missing dir gives false.
     */
    boolean clearDirectory(File dir) {
        if (dir.exists()) {
            // Seeding the result with the emptiness test makes an empty folder report false even
            // though no delete failed; a subfolder that still holds files fails File.delete and
            // also makes it false.
            boolean result = dir.listFiles().length > 0;
            for (File f : dir.listFiles()) {
                result = f.delete() && result;
            }
            return result;
        }
        return false;
    }

    /**
     * Returns null when external storage is not mounted or the folder cannot be listed, and
     * otherwise a list that may be empty.
     */
    List<File> getMdxFiles() {
        List<File> mdxFiles = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            File sdDir = Environment.getExternalStorageDirectory();
            File mdxDir = new File(sdDir, "Zalronia/Mdx");
            // Assets are copied only when the folder is absent, so files later removed from an
            // existing folder are not put back.
            if (!mdxDir.isDirectory()) {
                mdxDir.mkdirs();
                copyMdxFilesInAssetsTo(mdxDir);
            }
            if (mdxDir.listFiles() != null) {
                mdxFiles = new ArrayList<>();
                for(File file: mdxDir.listFiles()){
                    // Tests the end of the full path, so any name ending in mdx is kept, with or
                    // without a dot before it.
                    if (file.toString().endsWith("mdx")) {
                        mdxFiles.add(file);
                    }
                }
            }
        }
        return mdxFiles;
    }

    /**
     * Passes a null from getMdxFiles through as null; each element is getStringFile's Base64 text,
     * which is itself null for a file that failed to read.
     */
    public List<String> getMdxFileStrings() {
        List<String> strings = null;
        List<File> mdxFiles = getMdxFiles();
        if (mdxFiles != null) {
            strings = new ArrayList<>();
            for(File file: mdxFiles) {
                strings.add(getStringFile(file));
            }
        }
        return strings;
    }

    /**
     * Copies each asset under mdxFiles into dir under the same name; a failure on one file is
     * logged, and the loop moves on to the next file after finally closes both streams.
     */
    private void copyMdxFilesInAssetsTo(File dir) {
        AssetManager assetManager = MyApplication.getContext().getAssets();
        String[] files = null;
        try {
            files = assetManager.list("mdxFiles");
        } catch (IOException e) {
            Log.e("tag", "Failed to get asset file list.", e);
        }
        if (files != null)
            for(String filename : files) {
                InputStream in = null;
                OutputStream out = null;
                try {
                    in = assetManager.open("mdxFiles/" + filename);
                    File outFile = new File(dir, filename);
                    out = new FileOutputStream(outFile);
                    copyFile(in, out);
                } catch(IOException e) {
                    Log.e("tag", "Failed to copy asset file: " + filename, e);
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException ignore) {
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException ignore) {
                        }
                    }
                }
            }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; the streams stay open, and the caller
     * closes them.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }

    /**
     * Reads fileDir/name from the assets through SupportTools.castInputString and returns "" when
     * opening the asset throws.
     */
    public String getContentsInAssets(String fileDir, String name) {
        AssetManager assetManager = MyApplication.getContext().getAssets();
        String result = "";
        try {
            InputStream in = assetManager.open(fileDir + "/" + name);
            result = SupportTools.castInputString(in);
        } catch (IOException e) {
            Log.e("tag", "Failed to get asset file list.", e);
        }
        return result;
    }


    /**
     * Returns false without touching the disk when either argument is a directory; otherwise
     * target is created or overwritten, and any IOException reaches the caller.
     */
    public boolean copyFileTo(File source, File target) throws IOException { //复制单个文件到一个文件；
        if(source.isDirectory() || target.isDirectory()){ //source和target都必须是文件；
            return false;
        }
        try (FileInputStream input = new FileInputStream(source);
             FileOutputStream fileOutputStream = new FileOutputStream(target)) { //结束时关闭资源
            byte[] b = new byte[1024];//创建搬运工具 数组
            int len;//搬运过程中，搬运的字节数量
            while ((len = input.read(b)) != -1){
                fileOutputStream.write(b,0,len);//搬运，写到溪流  目标文件
            }
            fileOutputStream.flush();
        }
        return true;
    }
    /**
     * Both arguments must be existing directories. Each subfolder is made in target with mkdir and
     * filled recursively. Results of the inner copy calls are ignored, so true only means the
     * top-level checks passed.
     */
    public boolean copyFilesTo(File source, File target) throws IOException { //使用递归,可以将文件夹source内所有文件复制到文件夹target内；
        if(!source.isDirectory() || !target.isDirectory()){
            return false;
        } else {
            if(!target.exists()){
                return  false; //如果目标文件夹不存在
            }
        }
        File[] original = source.listFiles();
        for(int i = 0; i < original.length; i++){
            if(original[i].isFile()){
                // File collapses the doubled separator, so this resolves to target/name.
                File ff = new File(target.getPath() + "//" + original[i].getName());
                copyFileTo(original[i], ff);
            }else if(original[i].isDirectory()){
                File ff = new File(target.getPath() + "//" + original[i].getName());
                ff.mkdir();
                copyFilesTo(original[i], ff);
            }
        }
        return true;
    }

    /**
     * Returns null when reading the file fails.
     */
    public String getStringFile(File file) {
        String string = null;
        try {
            byte[] buffer = fullyReadFileToBytes(file);
            string = Base64.encodeToString(buffer, Base64.DEFAULT);
            // Base64.DEFAULT wraps its output with line breaks, so they are removed to give one
            // unbroken string.
            string = string.replace("\n", "");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return string;
    }

    /**
     * Sizes the buffer from the file length cast to int and fills it completely. A short first
     * read is topped up through tmpBuff; a 3000-byte file read as 2048 bytes leaves remain at 952,
     * and the next chunk lands at offset 3000-952=2048.
     */
    byte[] fullyReadFileToBytes(File f) throws IOException {
        int size = (int) f.length();
        byte bytes[] = new byte[size];
        byte tmpBuff[] = new byte[size];
        FileInputStream fis = new FileInputStream(f);
        try {
            int read = fis.read(bytes, 0, size);
            if (read < size) {
                int remain = size - read;
                while (remain > 0) {
                    read = fis.read(tmpBuff, 0, remain);
                    System.arraycopy(tmpBuff, 0, bytes, size - remain, read);
                    remain -= read;
                }
            }
        } catch (IOException e) {
            throw e;
        } finally {
            // Closes the stream whether reading succeeded or threw.
            fis.close();
        }

        return bytes;
    }

    void writeToPreferences(Context context, String preferenceFileName, String key, long value) {
        SharedPreferences preferences;
        preferences = context.getSharedPreferences(preferenceFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        // apply() commits to disk in the background, but getFromPreferences in this process sees
        // the new value at once.
        editor.apply();
    }

    long getFromPreferences(Context context, String preferenceFileName, String key) {
        SharedPreferences preferences;
        preferences = context.getSharedPreferences(preferenceFileName, Context.MODE_PRIVATE);

        // A missing key yields 0, so a stored 0 and an unset key look the same.
        return preferences.getLong(key, 0);
    }



    /**
     * Returns true only when write permission is already granted. Otherwise it opens the system
     * prompt and returns false at once, so the caller must check again after the user answers.
     */
    public static boolean hasStoragePermissions(Activity activity) {
        boolean result = false;
        try {
            int permission = ActivityCompat.checkSelfPermission(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permission != PackageManager.PERMISSION_GRANTED) {
                // We don’t have permission so prompt the user
                ActivityCompat.requestPermissions(
                        activity,
                        PERMISSIONS_STORAGE,
                        REQUEST_EXTERNAL_STORAGE
                );
            } else {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
