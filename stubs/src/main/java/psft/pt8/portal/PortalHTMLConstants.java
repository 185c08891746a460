package psft.pt8.portal;

/**
 * Plain stand-in (stubs/) for PeopleSoft's portal HTML tag names.
 */
public class PortalHTMLConstants {
    public static final String SCRIPT = "script";
    public static final String HEAD = "head";
    public static final String HTML = "html";
}
