/*
 * Checked exception for a bad argument, so callers must catch or declare it.
 */
package com.norsavia.utils;

public class InvalidArgumentException extends Exception
{
    public InvalidArgumentException() { super(); }

    public InvalidArgumentException(String msg) { super(msg); }
}
