/*
 * Static helpers with no shared state. openFile builds a view intent from the MIME type that
 * matches getExtension's result. checkFolderAvailability filters storage folders for Environment.
 * delAll removes a tree depth-first, and checkEndsWithInStringArray tests a name against a set of
 * endings.
 */
package com.jd.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * File helpers: open a file with the app that views its MIME type, extensions, folders.
 */
public class FileUtil
{
    /**
     * Returns false when no app on the device can view the file.
     */
    public static boolean openFile(Context context, File file)
    {
        String extension = getExtension(file.getName(), "");
        // Lowercased with Locale.US so "PDF" maps like "pdf" in every device language; an empty or
        // unknown extension gets no type, which is why the fallback follows.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
        if (mimeType == null)
        {
            mimeType = "*/*";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), mimeType);
        // Starting an activity from a context that is not an Activity needs a new task, so the
        // flag lets any context be passed.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try
        {
            context.startActivity(intent);
            return true;
        }
        catch (ActivityNotFoundException e)
        {
            SurdocLog.e("FileUtil", "no viewer for " + file.getName() + " (" + mimeType + ")");
            return false;
        }
    }

    /**
     * The text after the last dot of the name, e.g. "jpg" for "a.b.jpg"; defaultExtension when
     * the name has no dot or ends with one.
     */
    public static String getExtension(String fileName, String defaultExtension)
    {
        int dot = fileName.lastIndexOf('.');
        // A leading dot still counts, so ".bashrc" gives "bashrc"; "README" and "archive." give
        // defaultExtension. A null fileName throws NullPointerException.
        if (dot < 0 || dot == fileName.length() - 1)
        {
            return defaultExtension;
        }
        return fileName.substring(dot + 1);
    }

    /**
     * True when the file is an existing, readable directory.
     */
    public static boolean checkFolderAvailability(File folder)
    {
        // A null folder or a regular file gives false.
        return folder != null && folder.isDirectory() && folder.canRead();
    }

    /**
     * Deletes the file, or the folder with everything inside it.
     */
    public static void delAll(File file)
    {
        // listFiles returns null for a regular file or an unreadable folder, which ends the
        // recursion there.
        File[] children = file.listFiles();
        if (children != null)
        {
            for (File child : children)
            {
                delAll(child);
            }
        }
        // Runs after the children, because a folder can only be deleted once it is empty.
        file.delete();
    }

    /**
     * True when the name ends with one of the endings, ignoring case.
     */
    public static boolean checkEndsWithInStringArray(String name, String[] endings)
    {
        String lower = name.toLowerCase(Locale.US);
        for (String ending : endings)
        {
            // "Photo.JPG" matches ".jpg"; an empty ending matches every name, and an empty array
            // gives false.
            if (lower.endsWith(ending.toLowerCase(Locale.US)))
            {
                return true;
            }
        }
        return false;
    }
}
