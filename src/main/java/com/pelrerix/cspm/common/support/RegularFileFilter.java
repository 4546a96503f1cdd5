/*
 * Accepts only regular files, for filtering File.listFiles results down to plain files.
 */
package com.pelrerix.cspm.common.support;

import java.io.File;
import java.io.FileFilter;

public final class RegularFileFilter implements FileFilter {
    @Override
    public final boolean accept (File file) {
        return file.isFile ();
    }
}
