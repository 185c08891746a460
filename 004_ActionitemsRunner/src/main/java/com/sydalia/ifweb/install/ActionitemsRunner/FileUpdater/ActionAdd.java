/*
 * Inserts configured text into a file's contents: at the start or end, next to the first match of
 * a regular expression, or over matches of a replacement expression. init parses and validates the
 * config tags once. process then applies the action to the whole file text, using the line
 * separator held by the ActionManager that created it. Whenever the text is left unchanged, the
 * input string is returned as is.
 */
package com.sydalia.ifweb.install.ActionitemsRunner.FileUpdater;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.ifweb.install.ActionitemsRunner.Constants;
import com.sydalia.ifweb.install.ActionitemsRunner.Utils;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActionAdd extends AbstractAction {

    private static final String TAG_TEXT_TO_REPLACE = "text-to-replace";
    private static final String TAG_LOCATION_AT_END = "location-at-end-of-file";
    /**
     * Location codes are kept in insertAt; -1 means no location tag was seen, and init rejects it.
     */
    private static final int LOCATION_END = 0;
    private static final String TAG_LOCATION_AT_START = "location-at-beginning-of-file";
    private static final int LOCATION_START = 1;
    private static final String TAG_LOCATION_AFTER = "location-after";
    private static final int LOCATION_AFTER = 2;
    private static final String TAG_LOCATION_BEFORE = "location-before";
    private static final int LOCATION_BEFORE = 3;
    private static final String TAG_LOCATION_REPLACE_ONLY = "location-replace-only";
    private static final int LOCATION_REPLACE_ONLY = 4;
    private static final String TAG_ABORT_IF_EXIST = "abort-if-exist";
    private static final String TAG_REPLACE_ONLY_FIRST = "replace-only-first-occurrence";
    /**
     * Assigned only after the superclass constructor has run init, so init must not use it.
     */
    private ActionManager actionManager;
    private String textToInsert;
    private int insertAt;
    private String textNear;
    private String textToReplaceIfExist;
    private String abortIfTextExist;
    private boolean replaceOnlyFirst;

    public ActionAdd(Conf conf, ActionManager actionManager) throws Exception {
        super(conf);
        this.actionManager = actionManager;
    }

    /**
     * Called from the AbstractAction constructor before this class's constructor body runs. The
     * fields therefore carry no initializers, since those would run after init and overwrite what
     * it set. A repeated tag overwrites the earlier one, so the last location tag wins.
     */
    @Override
    protected void init(Conf conf) throws Exception {
        textToInsert = null;
        insertAt = -1;
        textNear = null;
        textToReplaceIfExist = null;
        abortIfTextExist = null;
        replaceOnlyFirst = false;

        System.out.println("Action insert: init");

        Iterator<Conf> iter = conf.getConfs();

        while (iter.hasNext()) {
            Conf temp = iter.next();
            String tagName = temp.getHeader();

            if (TAG_TEXT.equals(tagName)) {
                textToInsert = temp.getValue();
                textToInsert = replaceToCorrectModuleName(textToInsert);
                continue;
            }
            if (TAG_TEXT_TO_REPLACE.equals(tagName)) {
                textToReplaceIfExist = temp.getValue();
                continue;
            }
            if (TAG_LOCATION_AT_END.equals(tagName)) {
                insertAt = LOCATION_END;
                continue;
            }
            if (TAG_LOCATION_AT_START.equals(tagName)) {
                insertAt = LOCATION_START;
                continue;
            }
            if (TAG_LOCATION_AFTER.equals(tagName)) {
                insertAt = LOCATION_AFTER;
                textNear = temp.getValue();
                continue;
            }
            if (TAG_LOCATION_BEFORE.equals(tagName)) {
                insertAt = LOCATION_BEFORE;
                textNear = temp.getValue();
                continue;
            }
            if (TAG_LOCATION_REPLACE_ONLY.equals(tagName)) {
                insertAt = LOCATION_REPLACE_ONLY;
                continue;
            }
            if (TAG_ABORT_IF_EXIST.equals(tagName)) {
                abortIfTextExist = temp.getValue();
                continue;
            }
            if (TAG_REPLACE_ONLY_FIRST.equals(tagName)) {
                replaceOnlyFirst = true;
                continue;
            }
            // Any tag not listed above fails the whole action, so a misspelled tag stops
            // configuration instead of being ignored.
            throw new Exception("Illegal tag '" + tagName + "' under tag '" + conf.getHeader() + "'");
        }

        if (textToInsert == null) {
            throw new Exception("Missing tag '" + TAG_TEXT + "' under tag '" + conf.getHeader() + "'");
        }
        if (insertAt == -1) {
            throw new Exception("Missing location tag under tag '" + conf.getHeader() + "'");
        }
        // The before and after locations need the text to find, and replace-only needs the
        // expression whose matches it overwrites.
        if ((insertAt == LOCATION_AFTER || insertAt == LOCATION_BEFORE) && (textNear == null)) {
            throw new Exception("tag '" + TAG_LOCATION_AFTER + "' or '" + TAG_LOCATION_BEFORE + "' under tag '" + conf.getHeader() + "', must contain a value.");
        }
        if ((insertAt == LOCATION_REPLACE_ONLY) && (textToReplaceIfExist == null)) {
            throw new Exception("by specifying tag '" + TAG_LOCATION_REPLACE_ONLY + "', you must insert a value in tag '" + TAG_TEXT_TO_REPLACE + "'");
        }

        textToInsert = Utils.insertParamsToText(textToInsert);
    }

    /**
     * Rewrites every occurrence of _FILTER according to the web server settings: SSL plus 64-bit
     * gives _FILTER_SSL_64, 64-bit alone gives _FILTER_64, and SSL alone gives _FILTER_SSL. With
     * neither setting, or with no occurrence, the text is returned unchanged. For example
     * MOD_FILTER with only SSL becomes MOD_FILTER_SSL.
     */
    private String replaceToCorrectModuleName(String textToInsert){
        if(textToInsert == null){
            return null;
        }
        Pattern p = Pattern.compile("_FILTER");
        Matcher m = p.matcher(textToInsert);
        if(m.find()){
            boolean isApacheSSL = FileUpdaterSettings.isApacheSSL();
            boolean isWebServer64bit = FileUpdaterSettings.isWebServer64Bit();
            if(isApacheSSL && isWebServer64bit){
                return m.replaceAll("_FILTER_SSL_64");
            }
            if(isWebServer64bit){
                return m.replaceAll("_FILTER_64");     
            }
            if(isApacheSSL){
                return m.replaceAll("_FILTER_SSL");
            }
        }        
        return textToInsert;
    }
    /**
     * Applies the action in a fixed order: the abort check, then replacement of existing matches,
     * then insertion at the chosen location. Every expression is compiled with MULTILINE and
     * DOTALL, so a dot also matches line breaks and ^ and $ match at each line.
     */
    @Override
    public String process(String strToWorkOn) {

        Logger.trace(Logger.FINE, "Running add action " + this.toString());

        // If the abort expression matches anywhere, the file is returned untouched and neither
        // replacement nor insertion happens.
        if (abortIfTextExist != null) {
            Pattern pattern = Pattern.compile(abortIfTextExist, Pattern.MULTILINE | Pattern.DOTALL);
            Matcher matcher = pattern.matcher(strToWorkOn);
            if (matcher.find()) {
                System.out.println("Text '" + strToWorkOn.substring(matcher.start(), matcher.end()) + "' was found, skipping insert.");
                Logger.trace(Logger.FINE, "Abort text was found: '" + strToWorkOn.substring(matcher.start(), matcher.end()) + "' aborting insertion of '" + textToInsert + "'.");
                return strToWorkOn;
            }
        }
        String newLineStrInFile = actionManager.getNewLineStrInFile();
        // Each tilde in the insert text becomes the file's own line separator, and the result is
        // stored back in the field.
        textToInsert = textToInsert.replaceAll("~", newLineStrInFile);

        // When the replace expression matches, the replacement is the whole result and the
        // location is ignored. The insert text serves as a Matcher replacement string, so $ group
        // references in it are expanded and a literal $ or backslash needs escaping.
        if (textToReplaceIfExist != null) {
           
            Pattern pattern = Pattern.compile(textToReplaceIfExist, Pattern.MULTILINE | Pattern.DOTALL);
            Matcher matcher = pattern.matcher(strToWorkOn);
            if (matcher.find()) {
                String modifiedStr;
                if (replaceOnlyFirst) {
                    modifiedStr = matcher.replaceFirst(textToInsert);
                } else {
                    modifiedStr = matcher.replaceAll(textToInsert);
                }
                String msg = "Inserting the text '" + textToInsert + "' over '" + textToReplaceIfExist + "', replace only first occurrence=" + replaceOnlyFirst;
                System.out.println(msg);
                Logger.trace(Logger.FINE, msg + ":" + Constants.NEW_LINE_STR + modifiedStr);
                return modifiedStr;
            } else {
                // With no match, replace-only gives up, while the other locations fall through to
                // a normal insertion.
                if (insertAt == LOCATION_REPLACE_ONLY) {
                    String msg = "Unable to find '" + textToReplaceIfExist + ", in order to replace with '" + textToInsert + "', skipping insertion";
                    System.out.println(msg);
                    Logger.trace(Logger.FINE, msg);
                    return strToWorkOn;
                }
            }
        }

        StringBuilder sb = new StringBuilder(4096);

        if (insertAt == LOCATION_START) {
            String msg = "Inserting the text '" + textToInsert + "' at the begining of the file.";
            System.out.println(msg);
            Logger.trace(Logger.FINE, msg);
            // Start and end insertions join the text and the file with one line separator between
            // them.
            return sb.append(textToInsert).append(newLineStrInFile).append(strToWorkOn).toString();
        }

        if (insertAt == LOCATION_END) {
            String msg = "Inserting the text '" + textToInsert + "' at the end of the file.";
            System.out.println(msg);
            Logger.trace(Logger.FINE, msg);
            return sb.append(strToWorkOn).append(newLineStrInFile).append(textToInsert).toString();
        }

        // Splits at the first match of the location expression only. With no match the split
        // returns one part, and the text is appended at the end without the after or before
        // message.
        String[] strParts = splitStrByMultilineRegexp(strToWorkOn, textNear, 2);
        if (strParts.length == 1) {
            return sb.append(strToWorkOn).append(newLineStrInFile).append(textToInsert).toString();
        }

        String firstStr = null;
        String secondStr = null;

        if (insertAt == LOCATION_AFTER) {
            String msg = "Inserting the text '" + textToInsert + "' after '" + textNear + "'.";
            System.out.println(msg);
            Logger.trace(Logger.FINE, msg);
            // The after prefix runs up to the end of the first match and is found by the length
            // difference. For file abcXYZdef and expression XYZ the parts are abc and def, so the
            // prefix is abcXYZ.
            firstStr = strToWorkOn.substring(0, strToWorkOn.length() - strParts[1].length());
            secondStr = strParts[1];
        } else {
            if (insertAt == LOCATION_BEFORE) {
                String msg = "Inserting the text '" + textToInsert + "' before '" + textNear + "'.";
                System.out.println(msg);
                Logger.trace(Logger.FINE, msg);
                // Before keeps the match with the second half: for the same example, first is abc
                // and second is XYZdef.
                firstStr = strParts[0];
                secondStr = strToWorkOn.substring(firstStr.length());
            }
        }

        if (firstStr != null && secondStr != null) {
            // The inserted text is surrounded by line separators, giving abcXYZ, new line, text,
            // new line, def for an after insertion.
            return sb.append(firstStr)
                    .append(newLineStrInFile)
                    .append(textToInsert)
                    .append(newLineStrInFile)
                    .append(secondStr)
                    .toString();
        }

        return strToWorkOn;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(1024);
        sb.append("textToInsert = '").append(textToInsert).append("'").append(Constants.NEW_LINE_STR)
                .append("AbortIfTextExist = '").append(abortIfTextExist).append("'").append(Constants.NEW_LINE_STR)
                .append("textToReplaceIfExist = '").append(textToReplaceIfExist).append("'").append(Constants.NEW_LINE_STR)
                .append("replaceFirst = '").append(replaceOnlyFirst).append("'").append(Constants.NEW_LINE_STR)
                .append("insertAt = '").append(insertAt).append("'").append(Constants.NEW_LINE_STR)
                .append("textNear = '").append(textNear).append("'").append(Constants.NEW_LINE_STR);
        return sb.toString();
    }

    /**
     * Pattern.split with a limit of 2 yields at most two parts: the text before the first match
     * and everything after it.
     */
    public static String[] splitStrByMultilineRegexp(String str, String regexp, int numOfParts) {
        Pattern pattern = Pattern.compile(regexp, Pattern.MULTILINE | Pattern.DOTALL);
        String[] strParts = pattern.split(str, numOfParts);
        return strParts;
    }
}
