/*
 * Pairs an array of Pattern with a ReasonsCounter and creates a new counter when none is given, so
 * getReasonsCounter never returns null; the array is stored as passed.
 */
package com.norsavia.utils;

import com.norsavia.common.Pattern;

public class LoadedPatterns
{

    private final Pattern[] patterns;
    private final ReasonsCounter reasonsCounter;

    public LoadedPatterns(Pattern[] patterns, ReasonsCounter reasonsCounter)
    {
        this.patterns = patterns;

        if (reasonsCounter == null)
        {
            this.reasonsCounter = new ReasonsCounter();
        }
        else
        {
            this.reasonsCounter = reasonsCounter;
        }
    }

    public Pattern[] getPatterns()
    {
        return patterns;
    }

    public ReasonsCounter getReasonsCounter()
    {
        return reasonsCounter;
    }
}
