package com.sydalia.ifweb.install.ActionitemsRunner.CheckPermissions;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.ifweb.install.ActionitemsRunner.AbstractSettings;
import com.sydalia.ifweb.install.ActionitemsRunner.Utils;

import java.util.ArrayList;
import java.util.Iterator;

public class PermissionsSettings extends AbstractSettings {

    /**
     * Eager singleton, so the single instance exists before any caller asks for it.
     */
    private static final PermissionsSettings instance = new PermissionsSettings();

    public static PermissionsSettings getInstance() {
        return instance;
    }

    private PermissionsSettings() {
    }

    /**
     * Rereads the settings file on every call. Each child of check-permissions gives one Path.
     * canRead and canWrite are set by the tag being present, and their values are ignored. A
     * repeated path tag keeps the last value.
     */
    public ArrayList<Path> getFoldersToCheck() throws Exception {
        super.readSettingsFile();
        
        ArrayList<Path> PathList = new ArrayList<Path>();
        Conf permissions = settingsFile.getConf("check-permissions");
        Iterator<Conf> PathIter = permissions.getConfs();

        while (PathIter.hasNext()) {
            Conf path = PathIter.next();
            Iterator<Conf> PathPropertiesIter = path.getConfs();
            String pathStr = null; 
            boolean canRead = false;
            boolean canWrite = false;
            
            while (PathPropertiesIter.hasNext()) {
                Conf pathProperty = PathPropertiesIter.next();
                String tagName = pathProperty.getHeader();

                if ("path".equals(tagName)) {
                    pathStr = pathProperty.getValue();
                } else if ("canRead".equals(tagName)) {
                    canRead = true;
                } else if ("canWrite".equals(tagName)) {
                    canWrite = true;
                } else {
                    // Any unknown tag aborts the whole read rather than skipping that entry.
                    throw new Exception("Unknown path property: '"+tagName+"'");
                }
            }
                
            // Entries without a path tag are dropped silently.
            if (pathStr!=null) {
                pathStr = Utils.insertParamsToText(pathStr);
                PathList.add(new Path(pathStr, canRead, canWrite));
            }
        }

        return PathList;
    }
}
