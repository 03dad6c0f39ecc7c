/*
 * Orders files by name with String.compareTo, so the order is case-sensitive and by character
 * code. A null file sorts before any non-null file, and two nulls compare equal.
 */
package com.iflytek.drip.filetransfersdk.util.files;

import java.io.File;
import java.util.Comparator;

class FileNameComparator implements Comparator<File>
{
    FileNameComparator(FileUtils2 owner)
    {
        this.owner = owner;
    }

    @Override
    public int compare(File lhs, File rhs)
    {
        if(lhs == rhs)
        {
            return 0;
        }
        if(lhs == null)
        {
            return -1;
        }
        if(rhs == null)
        {
            return 1;
        } else
        {
            return lhs.getName().compareTo(rhs.getName());
        }
    }

    final FileUtils2 owner;
}
