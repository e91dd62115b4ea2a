package com.norsavia.utils;

import java.util.Random;

/**
 * Wraps java.util.Random with scaled uniform and normal draws. getInstance returns a single shared
 * instance seeded from the clock.
 */
public class Randomizer
{
    public Random random;
    private static Randomizer singleton = null;

    /**
     * Synchronized, so calls that race on first use still create only one instance.
     */
    public static synchronized Randomizer getInstance()
    {
        if(singleton == null)
            singleton = new Randomizer(System.currentTimeMillis());
        return singleton;
    }

    public Randomizer()
    {
        random = new Random();
    }

    public Randomizer(long seed)
    {
        random = new Random(seed);
    }

    public double Uniform(double min,double max)
    {
        // Maps nextDouble's [0, 1) onto [min, max). For example, min 2 and max 5 gives values from
        // 2 up to but not including 5.
        return random.nextDouble()*(max-min)+min;
    }

    public double Normal(double center,double dev)
    {
        // Scales a standard normal value by dev and then shifts it by center.
        return random.nextGaussian()*dev+center;
    }

    public double nextDouble()
    {
        return random.nextDouble();
    }

    public double nextNormal()
    {
        return random.nextGaussian();
    }
}
