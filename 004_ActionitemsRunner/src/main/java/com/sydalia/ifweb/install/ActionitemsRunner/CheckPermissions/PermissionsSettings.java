/*
 * Reads the permissions section of the installer settings file into a list of Path objects,
 * through one eagerly created singleton.
 */
package com.sydalia.ifweb.install.ActionitemsRunner.CheckPermissions;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.ifweb.install.ActionitemsRunner.AbstractSettings;
import com.sydalia.ifweb.install.ActionitemsRunner.Constants;
import com.sydalia.ifweb.install.ActionitemsRunner.Utils;

import java.util.ArrayList;
import java.util.Iterator;

public class PermissionsSettings extends AbstractSettings {

    private static final PermissionsSettings instance = new PermissionsSettings();

    public static PermissionsSettings getInstance() {
        return instance;
    }

    private PermissionsSettings() {
    }

    public ArrayList<Path> getFoldersToCheck() throws Exception {
        // The settings file is read again on every call, so the list reflects the file as it is
        // now.
        super.readSettingsFile();
        
        ArrayList<Path> pathList = new ArrayList<Path>();
        Conf permissions = settingsFile.getConf(Constants.XML_PERMISSIONS_TAG);
        Iterator<Conf> pathIter = permissions.getConfs();

        // Each child of the permissions tag is one path entry, and its own children name the path
        // and which accesses to check.
        while (pathIter.hasNext()) {
            Conf path = pathIter.next();
            Iterator<Conf> pathPropertiesIter = path.getConfs();
            String pathStr = null; 
            boolean canRead = false;
            boolean canWrite = false;
            
            while (pathPropertiesIter.hasNext()) {
                Conf pathProperty = pathPropertiesIter.next();
                String tagName = pathProperty.getHeader();

                if (Constants.XML_TAG_PATH.equals(tagName)) {
                    pathStr = pathProperty.getValue();
                } else if (Constants.XML_TAG_CAN_READ.equals(tagName)) {
                    canRead = true;
                } else if (Constants.XML_TAG_CAN_WRITE.equals(tagName)) {
                    canWrite = true;
                } else {
                    throw new Exception("Unknown path property: '"+tagName+"'");
                }
            }
                
            // An entry without a path tag is dropped without error, while an unknown property tag
            // fails the whole read.
            if (pathStr!=null) {
                pathStr = Utils.insertParamsToText(pathStr);
                pathList.add(new Path(pathStr, canRead, canWrite));
            }
        }

        return pathList;
    }
}
