/*
 * Static helpers for file-system work: creating directories, listing sorted subdirectory or file
 * names with optional skipping of dot-prefixed entries, splitting and joining path strings, and
 * copying or reading stream contents. listFiles matches extensions through getExtension, and
 * joinPaths depends on the shared FILE_SEPARATOR field. No instances can be made, and the only
 * state is that separator.
 */
package misc.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

public class FileUtils {
    public static String FILE_SEPARATOR = System.getProperty("file.separator");
    
    /**
     * Private so the class is used only through its static methods.
     */
    private FileUtils(){
        
    }
    
    //creates a directory if it does not already exist, and throws an exception if a file with that name exists
    public static void ensureDirExists(File directory) throws IOException{
        // A missing path is created together with any missing parents; an existing directory is
        // left untouched, and only an existing plain file raises IOException.
        if (!directory.exists()){
            directory.mkdirs();
            
        } else if (directory.isFile()){
            throw new IOException("Cannot create directory. File exists with name "+directory.getAbsolutePath());
        }
        
    }
    
    
    /* Listing of files and directories */
    public static String[] listSubDirectories(File directory, boolean ignoreHidden){
        // Entries are bare names relative to directory; hidden means the name starts with a dot,
        // and the returned names are sorted alphabetically.
        String[] files = directory.list();
        ArrayList<String> list = new ArrayList<String>(files.length);
        
        for (int fileIndex=0; fileIndex<files.length; fileIndex++){
            if ((ignoreHidden) && (files[fileIndex].startsWith(".")))
                continue;
            
            File file = new File(directory,files[fileIndex]);
            if (file.isDirectory()){
                list.add(files[fileIndex]);
            }
        }
        
        String[] strList = new String[list.size()];
        list.toArray(strList);   
        Arrays.sort(strList);
        return strList;
    }
    
    
    public static String[] listFiles(File directory, String ext, boolean ignoreHidden){
        String[] files = directory.list();
        ArrayList<String> list = new ArrayList<String>(files.length);
        
        for (int fileIndex=0; fileIndex<files.length; fileIndex++){
            if ((files[fileIndex].startsWith(".")) && (ignoreHidden))
                continue;
            
            File file = new File(directory,files[fileIndex]);
            // The extension is taken without its dot and compared exactly and case-sensitively, so
            // "data.csv" matches ext "csv" but not ".csv" or "CSV"; a name with no dot only
            // matches an empty ext.
            String fileExt = getExtension(files[fileIndex]);
            
            if (file.isFile() && (fileExt.equals(ext))){
                list.add(files[fileIndex]);
            }
        }
        String[] strList = new String[list.size()];
        list.toArray(strList);
        
        Arrays.sort(strList);
        return strList;
    }
    
    
    
    
    
    /* Pathnames */
    public static String joinPaths(String path1, String path2){
        if ((path1 == null) || (path1.length() == 0))
            return path2;
        
        if ((path2 == null) || (path2.length() == 0))
            return path1;
        
        // Exactly one separator ends up between the parts; with "/" as separator, ("a/", "/b"),
        // ("a", "b") and ("a/", "b") all give "a/b".
        boolean end1 = path1.endsWith(FILE_SEPARATOR);
        boolean start2 = path2.startsWith(FILE_SEPARATOR);
        
        String path = "";
        if (!end1 && !start2){
            //not ending or starting with file separator
            path = path1 + FILE_SEPARATOR + path2;
            
        } else if (end1 && start2){
            //ending and starting with separator -> remove separator
            path = path1 + path2.substring(1);
            
        } else {
            //ending with separator and not starting with it, or vice-versa
            path = path1 + path2;
        }
        return path;
    }
    
    
    public static String removePath(String filePath){
        // Splits at the last platform separator: for "dir/x.txt" on a "/" system, removePath gives
        // "x.txt" and getPath gives "dir"; a bare name has an empty path.
        int index = filePath.lastIndexOf(File.separatorChar);
        if (index == -1)
            return filePath;
        
        return filePath.substring(index+1);
    }
    
    public static String getPath(String filePath){
        int index = filePath.lastIndexOf(File.separatorChar);
        if (index == -1)
            return "";
        
        return filePath.substring(0,index);
    }
    
    public static String removeExtension(String filePath){
        // Uses the last dot anywhere in the string, so "a.tar.gz" gives "a.tar" here and "gz" from
        // getExtension.
        int index = filePath.lastIndexOf('.');
        if (index == -1)
            return filePath;
        
        return filePath.substring(0,index);
    }
    
    public static String getExtension(String filePath){
        int index = filePath.lastIndexOf('.');
        if (index == -1)
            return "";
        
        return filePath.substring(index+1);
    }
    
    
    
    
    /* IO */
    public static void writeStream(InputStream in, File file) throws IOException  {
        // Copies in 1 KB chunks until read returns -1; the output file is closed even if reading
        // or writing fails, while the input stream is left open for the caller.
        FileOutputStream out = new FileOutputStream(file);
        try{
            int len = 0;
            byte[] buffer = new byte[1024];

            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            
        }finally {
            out.close();
        }
    }
    
    
    
    public static Vector<String> readLines(File file, boolean skipBlank) throws IOException{
        BufferedReader reader = new BufferedReader(new FileReader(file));
        Vector<String> v = new Vector<String>();
        
        try{
            while (reader.ready()){
                // Lines are trimmed before the blank check, so whitespace-only lines count as
                // blank and kept lines lose leading and trailing spaces.
                String line = reader.readLine().trim();
                if (skipBlank && (line.length() <= 0))
                    continue;
                
                v.add(line);
            }
        }finally {
            reader.close();
        }
        
        return v;
    }
    
    
    public static String read(Reader reader) throws IOException {
        BufferedReader in = new BufferedReader(reader);
        StringBuffer buffer = new StringBuffer();
        String line;
        
        while ( (line = in.readLine()) != null){
            // Every line gets "\n" appended, so the result always ends with a newline when any
            // line was read, and "\r\n" endings become "\n"; the reader is not closed here.
            buffer.append(line + "\n");
        } 
        
        return buffer.toString();
    }
}
