package tools.file;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import tools.Misc;

/**
 * Some basic utilities to handle files.
 *
 *
 */
public class FileUtils {

    /**
     * Read content of file as a String
     *
     * @param fileName
     * @return file content as a String
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static String readFileAsString(String fileName) throws IOException, FileNotFoundException {
        return readFileAsString(new File(fileName));
    }

    /**
     * Read content of file as a String
     *
     * @param file
     * @return file content as a String
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static String readFileAsString(File file) throws IOException, FileNotFoundException {
        StringBuffer fileData = new StringBuffer(1000);
        BufferedReader reader = new BufferedReader(new FileReader(file));
        char[] buf = new char[1024];
        int numRead = 0;
        try {
            while ((numRead = reader.read(buf)) != -1) {
                String readData = String.valueOf(buf, 0, numRead);
                fileData.append(readData);
            }
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        return fileData.toString();
    }

    /**
     * Writes a string to a file.
     *
     * @param data
     * @param fileName
     * @param append
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static void writeFileAsString(String data, String fileName, boolean append) throws IOException, FileNotFoundException {
        writeFileAsString(data, new File(fileName), append);
    }

    /**
     * Writes a string to a file.
     *
     * @param data
     * @param file
     * @param append
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static void writeFileAsString(String data, File file, boolean append) throws IOException, FileNotFoundException {

        BufferedWriter out = null;
        try {
            out = new BufferedWriter(new FileWriter(file, append));
            out.write(data);
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Copy file f1 to f2.
     *
     * @param f1
     * @param f2
     * @param overwrite
     * @throws java.io.IOException
     * @throws java.io.FileNotFoundException
     * @throws Exception
     */
    public static void copyFile(String f1, String f2, boolean overwrite) throws IOException, FileNotFoundException, Exception {
        copyFile(new File(f1), new File(f2), overwrite);
    }

    /**
     * Copy f1 to f2
     *
     * @param f1 File, original file
     * @param f2 File, destination file; deleted first if it already exists
     * @param overwrite boolean, currently not used
     * @throws java.io.IOException
     * @throws java.io.FileNotFoundException
     * @throws Exception
     */
    public static void copyFile(File f1, File f2, boolean overwrite) throws IOException, FileNotFoundException, Exception {

        if (f1 == null) {
            throw new IllegalArgumentException("Null original file");
        }
        if (!f1.exists() || !f1.isFile()) {
            throw new IllegalArgumentException("Original file " + f1.getAbsolutePath() + " does not exist or is not a file");
        }

        if (f2 == null) {
            throw new IllegalArgumentException("Null destination file");
        }

        if (f2.exists()) {
            if (!f2.delete()) {
                throw new Exception("Could not delete file : " + f2.getAbsolutePath());
            }
        }
        File parent = f2.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }

        BufferedInputStream in = new BufferedInputStream(new FileInputStream(f1));
        BufferedOutputStream out = null;

        int read = 0;
        byte tab[] = new byte[1024];
        try {
            out = new BufferedOutputStream(new FileOutputStream(f2));
            while ((read = in.read(tab)) != -1) {
                // write to output
                out.write(tab, 0, read);
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

    public static void main(String[] args) {

        String data = args[0];
        String path = args[1];
        boolean append = new Boolean(args[2]);

        System.out.println("Writing <" + data + "> to " + path + ", overwrite is " + append);
        try {
            writeFileAsString(data, path, append);
        } catch (Exception e) {
            System.out.println("Error : " + Misc.throwableToString(e));
        }

        System.out.println("Done");
    }
}
