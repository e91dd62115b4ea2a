/*
 * Sends error, fatal, warn, info and debug messages to one shared log4j Logger set at runtime, and
 * prints to the console while none is set. In that fallback, error, fatal and warn go to standard
 * error, and info and debug go to standard output. The variants taking a Throwable also print its
 * stack trace there. The logger is a plain static field read on every call, so setting it back to
 * null sends all later output to the console again.
 */
package com.norsavia.utils;

import org.apache.logging.log4j.Logger;

public class GriffinLogger
{
    /**
     * Null until setAppEngineLogger is called; every method below checks it on each call.
     */
    private static Logger appEngineLogger;
    
    public static void setAppEngineLogger(Logger logger)
    {
        appEngineLogger = logger;
    }
    
    public static Logger getAppEngineLogger()
    {
        return appEngineLogger;
    }
    
    public static void error(Object message)
    {
        if (appEngineLogger != null)
        {
            appEngineLogger.error(message);
        }
        else
        {
            System.err.println(message);
        }
    }
    
    public static void error(Object message, Throwable t)
    {
        if (appEngineLogger != null)
        {
            appEngineLogger.error(message, t);
        }
        else
        {
            System.err.println(message);
            // In the fallback path t must not be null, or printStackTrace throws
            // NullPointerException.
            t.printStackTrace(System.err);
        }
    }
    
    public static void fatal(Object message)
    {
        if (appEngineLogger != null)
        {
            appEngineLogger.fatal(message);
        }
        else
        {
            System.err.println(message);
        }
    }
    
    public static void fatal(Object message, Throwable t)
    {
        if (appEngineLogger != null)
        {
            appEngineLogger.fatal(message, t);
        }
        else
        {
            System.err.println(message);
            t.printStackTrace(System.err);
        }
    }
    
    public static void warn(Object message)
    {
        if (appEngineLogger != null)
        {
            appEngineLogger.warn(message);
        }
        else
        {
            System.err.println(message);
        }
    }
    
    public static void warn(Object message, Throwable t)
    {
        if (appEngineLogger != null)
        {
            appEngineLogger.warn(message, t);
        }
        else
        {
            System.err.println(message);
            t.printStackTrace(System.err);
        }
    }
    
    public static void info(String message)
    {
        if (appEngineLogger != null)
        {
            appEngineLogger.info(message);
        }
        else
        {
            System.out.println(message);
        }
    }
    
    public static void info(String message, Throwable t)
    {
        if (appEngineLogger != null)
        {
            appEngineLogger.info(message, t);
        }
        else
        {
            System.out.println(message);
            t.printStackTrace(System.out);
        }
    }
    
    public static void debug(String message)
    {
        if (appEngineLogger != null)
        {
            appEngineLogger.debug(message);
        }
        else
        {
            // Without a logger there is no level filter, so every debug message is printed.
            System.out.println(message);
        }
    }
}
