/*
 * Holds the fixed names and codes that the runner shares: the settings file path, command-line
 * switches, keys of the parameters read from standard input, XML tag names and integer codes for
 * action kinds. AbstractSettings looks up its stdin values by the PARAM_* keys and reads
 * SETTING_FILE_NAME, LoggerUtils loads that same file for logging, Utils uses PARAM_SEPARATOR to
 * find placeholders, and Main and Utils exit with UNDEFINED.
 */
package com.sydalia.ifweb.install.ActionitemsRunner;

import java.io.File;

public class Constants extends com.sydalia.ifweb.Shared.Constants {
    public static final String I4W_SETTINGS_XML_PATH = "actionitemsrunner.xml";
    /**
     * Joins the inherited I4W_CONF_DIR and the XML file name with the platform separator;
     * readSettingsFile and initLogger both read this one path.
     */
    public static final String SETTING_FILE_NAME = I4W_CONF_DIR + File.separator + I4W_SETTINGS_XML_PATH;
    public static final String XML_WEBSERVERS_TAG = "webservers";
    public static final String XML_FILE_UPDATER_TAG = "file-updater";
    /**
     * Also used as the process exit status, -1, when Main or Utils stop on an error.
     */
    public static final int UNDEFINED = -1;
    /**
     * Each action has an int code, a command-line switch and an XML tag word; the add action's tag
     * word is "insert", not "add".
     */
    public static final int ACTION_REMOVE = 0;
    public static final String CLI_STR_ACTION_REMOVE = "-remove";
    public static final String ACTION_REMOVE_TAG_STR = "remove";
    public static final int ACTION_ADD = 1;
    public static final String CLI_STR_ACTION_ADD = "-add";
    public static final String ACTION_ADD_TAG_STR = "insert";
    public static final String CLI_STR_SSL = "-ssl";
    public static final String CLI_STR_BITS = "-bits";
    public static final String CLI_STR_MAGNUS_FILE = "-magnus-file";
    public static final String CLI_STR_OBJ_FILE = "-obj-file";
    public static final String COMPONENT_SERVER_SIDE_FILTER_STR = "-s";
    public static final String COMPONENT_ALIAS_STR = "-alias";
    public static final String COMPONENT_STATISTICS_STR = "-statistics";
    /**
     * These keys are matched exactly against the first word of each stdin line in readStdinParams,
     * so a lookup with any other spelling returns null.
     */
    public static final String PARAM_INSTANCE_NAME = "instance-name";
    public static final String PARAM_INSTANCE_ID = "instance-id";
    public static final String PARAM_INSTANCE_VERSION = "version";
    public static final String PARAM_CLUSTER_NAME = "cluster-name";
    public static final String PARAM_IS_CLUSTER = "is-cluster";
    public static final String PARAM_APACHE_FILTER = "APACH_FILTER";
    public static final String PARAM_APACHE_FILTER_SSL = "APACH_FILTER_SSL";
    public static final String PARAM_WEBSERVER_TYPE = "web-type";
    public static final String PARAM_IS_WEBSERVER_SSL = "ssl";
    public static final String PARAM_WEBSERVER_BIT_LEVEL = "bits";
    public static final String PARAM_WEBSERVER_MAGNUS_FILE = "magnus-file";
    public static final String PARAM_WEBSERVER_OBJ_FILE = "obj-file";
    /**
     * Marks both ends of a placeholder handled by Utils.insertParamsToText, as in
     * "%instance-name%".
     */
    public static final char PARAM_SEPARATOR = '%';
    public static final String PARAM_SITE_NAME = "site-name";
    /**
     * The default site name and the prefix added to site names are the same single slash.
     */
    public static final String DEFAULT_SITE_NAME = "/";
    public static final String SITE_NAME_PREFIX = "/";
    public static final String PARAM_INSTANCE_SERVER_NAME = "instance-server-name";
    public static final String XML_PERMISSIONS_TAG = "check-permissions";
    public static final String XML_TAG_PATH = "path";
    public static final String XML_TAG_CAN_READ = "canRead";
    public static final String XML_TAG_CAN_WRITE = "canWrite";
    public static final String XML_START_AGENT_TAG = "start-agent";
    public static final String XML_RESTART_AGENT_TAG = "restart-agent";
    public static final String XML_TAG_ACTIONS = "actions";
    public static final String XML_TAG_ACTION_TYPE_TO_EXEC = "type-to-execute";
    public static final String XML_TAG_EXEC_COMMANDS = "exec-commands";
    public static final String XML_TAG_AGENT_CMD = "agent-command";
    public static final String XML_TAG_WAIT_FOR_RESPONSE = "wait-for-response";
    public static final String XML_TAG_TIME_TO_WAIT = "time-to-wait-ms";
    public static final String XML_TAG_NAME = "name";
    public static final String XML_TAG_CMD_WIN = "cmd-win";
    public static final String XML_TAG_CMD_UNIX = "cmd-unix";
    public static final String XML_TAG_SUCCESS = "success-out";
    public static final String XML_TAG_FAIL = "fail-out";
    public static final String XML_TAG_PRINT_ON_FAIL = "print-command-output-on-fail";
    public static final String PARAM_INST_CODE = "installation-code";
    public static final String XML_TAG_ACTION_TYPE_API = "api";
    public static final String XML_TAG_ACTION_TYPE_EXEC = "exec";
    /**
     * Int forms of the "api" and "exec" tag values above.
     */
    public static final int ACTION_TYPE_API = 0;
    public static final int ACTION_TYPE_EXEC = 1;
    public static final String AGENT_COMMAND_START = "start";
    public static final String AGENT_COMMAND_RESTART = "restart";
    public static final String AGENT_COMMAND_VERIFY = "ivp";

    /**
     * Private so that no instance is made; only the static fields are meant to be used.
     */
    private Constants() {
    }
}
