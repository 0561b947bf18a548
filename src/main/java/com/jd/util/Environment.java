/*
 * Collects the device's storage roots: getExternalStorageList gathers them, isEmmcSupport scans
 * such a list by folder name, and getExternalStorageDirectory wraps the platform call. This class
 * has the same simple name as android.os.Environment, so the platform class is always written out
 * in full here.
 */
package com.jd.util;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's storage volumes: the primary external storage and any mounted secondary card.
 */
public class Environment
{
    /**
     * The primary external storage when it is mounted, then each readable folder named in the
     * SECONDARY_STORAGE variable (colon-separated), as devices list their SD cards.
     */
    public static File[] getExternalStorageList(Context context)
    {
        List<File> list = new ArrayList<File>();
        if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState()))
        {
            list.add(getExternalStorageDirectory());
        }
        String secondary = System.getenv("SECONDARY_STORAGE");
        if (secondary != null)
        {
            // Splitting keeps empty pieces in the middle, so "/a::/b" yields "/a", "" and "/b";
            // the length check below skips the empty one.
            for (String path : secondary.split(File.pathSeparator))
            {
                File volume = new File(path);
                // list.contains compares paths as text, so a folder already listed under the same
                // path, such as the primary storage, is added only once; missing or unreadable
                // folders are dropped.
                if (path.length() > 0 && FileUtil.checkFolderAvailability(volume) && !list.contains(volume))
                {
                    list.add(volume);
                }
            }
        }
        // Gives an empty array, never null, when nothing is mounted or readable.
        return list.toArray(new File[list.size()]);
    }

    /**
     * True when one of the volumes is an eMMC (built-in) storage, named so by the device.
     */
    public static boolean isEmmcSupport(List<File> storageList)
    {
        for (File file : storageList)
        {
            // Only the last path element is checked, case-sensitively: a folder named emmc matches
            // and one named EMMC does not; an empty list gives false.
            if (file.getName().contains("emmc"))
            {
                return true;
            }
        }
        return false;
    }

    public static File getExternalStorageDirectory()
    {
        return android.os.Environment.getExternalStorageDirectory();
    }
}
