/*
 * Marker shapes for chart points. Each constant returns a fresh Shape of the requested size,
 * centred on the origin.
 */
package com.norsavia.utils.ui;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

/**
 * Shapes for the points of a chart series. Each shape is size wide and centred on 0,0.
 */
public enum ChartPointType {
    SQUARE {
        @Override
        public Shape getShape(float size) {
            // For size 10, the square runs from -5,-5 to 5,5.
            return new Rectangle2D.Float(-size / 2, -size / 2, size, size);
        }
    },
    CIRCLE {
        @Override
        public Shape getShape(float size) {
            return new Ellipse2D.Float(-size / 2, -size / 2, size, size);
        }
    },
    TRIANGLE {
        @Override
        public Shape getShape(float size) {
            // Screen y grows downward, so the apex at 0,-size/2 points up. The base corners at
            // ±size/2 make the height equal the width.
            return polygon(0, -size / 2, size / 2, size / 2, -size / 2, size / 2);
        }
    },
    DIAMOND {
        @Override
        public Shape getShape(float size) {
            // The corners are at the top, right, bottom and left, each size/2 from the centre.
            return polygon(0, -size / 2, size / 2, 0, 0, size / 2, -size / 2, 0);
        }
    },
    CROSS {
        @Override
        public Shape getShape(float size) {
            // Two separate strokes joined by moveTo; the path encloses no area, so filling it
            // shows nothing and only drawing it with a stroke does.
            Path2D.Float path = new Path2D.Float();
            path.moveTo(-size / 2, 0);
            path.lineTo(size / 2, 0);
            path.moveTo(0, -size / 2);
            path.lineTo(0, size / 2);
            return path;
        }
    };

    /**
     * Each constant builds a new Shape on every call.
     */
    public abstract Shape getShape(float size);

    /**
     * Takes x,y pairs: the first pair is the start, each later pair adds a line, and closePath
     * adds the edge back to the start.
     */
    private static Shape polygon(float... xy) {
        Path2D.Float path = new Path2D.Float();
        path.moveTo(xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            path.lineTo(xy[i], xy[i + 1]);
        }
        path.closePath();
        return path;
    }
}
