/*
 * Pairs a PatternSet with a ReasonsCounter and creates a new counter when none is given, so
 * getReasonsCounter never returns null; the pattern set itself may be null.
 */
package com.norsavia.utils;

import com.norsavia.common.PatternSet;

public class LoadedPatternSet
{

    private final PatternSet patternSet;
    private final ReasonsCounter reasonsCounter;

    public LoadedPatternSet(PatternSet patternSet, ReasonsCounter reasonsCounter)
    {
        this.patternSet = patternSet;

        if (reasonsCounter == null)
        {
            this.reasonsCounter = new ReasonsCounter();
        }
        else
        {
            this.reasonsCounter = reasonsCounter;
        }
    }

    public PatternSet getPatternSet()
    {
        return patternSet;
    }

    public ReasonsCounter getReasonsCounter()
    {
        return reasonsCounter;
    }
}
