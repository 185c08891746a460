package com.sydalia.ifweb.Collection.Filters.proxyFilter;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;

/**
 * This class provides an support for logging info to the servlet container
 * log. Each implementation should implement the methods defined in abstract
 * class. Messages can be logged alone or together with an error. The static
 * getLogger method returns a logger implementation defined within the class
 * itself.
 * 
 */

public abstract class SimpleLogger
{
  protected static final String INFO = "INFO";
  protected static final String ERROR = "ERROR";
  protected static final String WARNING = "WARNING";

  
  /**
   * Log to the general log that there is some information that can be useful
   * like what initial parameters are set or if an instance started or stopped.
   * 
   * @param s
   *          The message to be logged.
   */
  public abstract void info(String s);


  /**
   * Log to the error log that there is some error that is not severe but you
   * might want to check what happen.
   * 
   * @param s
   *          The message to be logged.
   */
  public abstract void warning(String s);


  /**
   * Log a warning message together with the error that caused it.
   * 
   * @param s
   *          The message to be logged.
   * @param t
   *          The Throwable error to be logged.
   */
  public abstract void warning(String s, Throwable t);


  /**
   * Log to the error log that error that happened and you should check what
   * happened in order to fix it because it can't be reversed.
   * 
   * @param s
   *          The message to be logged.
   */
  public abstract void error(String s);


  /**
   * Log to the error log the error that happened and you should check what
   * happened in order to fix it because it can't be reversed. It should also
   * include the <code>Throwable</code> object which will be printed.
   * 
   * @param s
   *          The message to be logged.
   * @param t
   *          The Throwable error to be logged.
   */
  public abstract void error(String s, Throwable t);


  /**
   * Returns a logger that writes to the servlet context log when the servlet
   * API version supports it, and to the console otherwise.
   * 
   * @param filterConfig
   *          The filter configuration from which we retrieve the servlet
   *          context to log to.
   * @param app
   *          The application name added to each message.
   * @return the logger to be used for logging.
   */
  public static SimpleLogger getLogger(FilterConfig filterConfig, String app) {
    // Any failure while reading the version, including a missing servlet context, falls through to
    // the console logger.
    try {
      // && binds tighter than ||, so this accepts 2.1 and later 2.x versions, or any major version
      // above 2.
      if (filterConfig.getServletContext().getMajorVersion() == 2 &&
          filterConfig.getServletContext().getMinorVersion() >= 1 || filterConfig.getServletContext().getMajorVersion()> 2) {
        return new ServletLogger(filterConfig.getServletContext(), app);
      }
    }  catch (Throwable e) {
    }
    return new ConsoleLogger(app);
  }


  /**
   * Writes to the standard streams, starting each line with a timestamp, the level and the
   * application name, each in brackets.
   */
  private static class ConsoleLogger extends SimpleLogger
  {

    SimpleDateFormat format = new SimpleDateFormat("[dd/MMM/yyyy HH:mm:ss]");
    String app;
    
    ConsoleLogger(String application) {
      app = application;
    }

    
    String getPrefix(String level) {
      return format.format(new Date()) + " [" + level + "] [" + app + "] ";
    }
    
    
    public void error(String s) {
      System.err.println(getPrefix(ERROR) + s);
    }


    /**
     * printStackTrace() with no argument also writes to stderr, so the message and its trace stay
     * together.
     */
    public void error(String s, Throwable t) {
      System.err.println(getPrefix(ERROR) + s);
      t.printStackTrace();
    }


    public void info(String s) {
      System.out.println(getPrefix(INFO) + s);
    }


    /**
     * Unlike errors, warnings and their stack traces go to stdout.
     */
    public void warning(String s) {
      System.out.println(getPrefix(WARNING) +  s);
    }


    public void warning(String s, Throwable t) {
      System.out.println(getPrefix(WARNING) + s);
      t.printStackTrace(System.out);
    }

  }

  private static class ServletLogger extends SimpleLogger
  {

    String app;
    ServletContext sc;

    
    ServletLogger(ServletContext servletContext, String application) {
      sc = servletContext;
      app = application;
    }

    /**
     * Unlike the console prefix, this one carries no timestamp.
     */
    String getPrefix(String level) {
      return  "[" + level + "] [" + app + "] ";
    }
    
    public void error(String s) {
      sc.log(getPrefix(ERROR) + s);
    }


    /**
     * The Throwable goes to ServletContext.log so the container records its stack trace with the
     * message.
     */
    public void error(String s, Throwable t) {
      sc.log(getPrefix(ERROR) + s, t);
    }


    public void info(String s) {
      sc.log(getPrefix(INFO) + s);
    }


    public void warning(String s) {
      sc.log(getPrefix(WARNING) + s);
    }


    public void warning(String s, Throwable t) {
      sc.log(getPrefix(WARNING) + s, t);
    }

  }

}
