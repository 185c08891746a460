/*
 * Holds one path from the permissions settings, with flags for which accesses to test, and checks
 * them against the file system.
 */
package com.sydalia.ifweb.install.ActionitemsRunner.CheckPermissions;

import com.sydalia.ifweb.install.ActionitemsRunner.Constants;

import java.io.File;

public class Path {
    private String pathStr = null;
    private boolean canRead = false;
    private boolean canWrite = false;

    public Path(String pathStr, boolean canRead, boolean canWrite) {
        this.pathStr = pathStr;
        this.canRead = canRead;
        this.canWrite = canWrite;
    }

    public boolean isCanRead() {
        return canRead;
    }

    public boolean isCanWrite() {
        return canWrite;
    }

    public String getPathStr() {
        return pathStr;
    }

    /**
     * Appends one line per requested but missing access to errors, so one path adds zero, one or
     * two lines; a null or blank path, or one that does not exist, adds nothing. For example a
     * readable but read-only file with both flags set adds just the write line.
     */
    public void checkPermissions(StringBuilder errors) {
        if (pathStr == null || pathStr.trim().equals("")) {
            return;
        }

        File file = new File(pathStr.trim());

        if (file.exists()) {
            if (canRead) {
                if (!file.canRead()) {
                    errors.append("Missing read permissions for '" + file.getAbsolutePath() + "'" + 
                            Constants.NEW_LINE_STR);
                }
            }

            if (canWrite) {
                if (!file.canWrite()) {
                    errors.append("Missing write permissions for '" + file.getAbsolutePath() + "'" + 
                            Constants.NEW_LINE_STR);
                }
            }
       }
    }
    
    @Override
    public String toString(){
        return "Path = '"+pathStr+"'"+
            Constants.NEW_LINE_STR+"check read = '"+canRead
            +"'"+Constants.NEW_LINE_STR+"check write = '"+canWrite+"'";
    }
}
