/*
 * Named line styles, each building a stroke of a requested width with square caps and mitred
 * joins. Every dash pattern is scaled by the width, so its proportions hold at any thickness.
 * PLAIN has no pattern and draws solid.
 */
package com.norsavia.utils.ui;

import java.awt.BasicStroke;
import java.awt.Stroke;

public enum LineType {
    PLAIN {
        @Override
        public Stroke getStroke(float lineWidth) {
            return new BasicStroke(lineWidth, BasicStroke.CAP_SQUARE,
                    BasicStroke.JOIN_MITER);
        }
    },
    DOTTED {
        @Override
        public Stroke getStroke(float lineWidth) {
            // Dash entries alternate drawn and gap lengths: at width 2 this draws 1 and skips 6.
            // Square caps add half the width to each end of every drawn piece, so it shows as 3 on
            // and 4 off, like dots.
            return new BasicStroke(lineWidth, BasicStroke.CAP_SQUARE,
                    BasicStroke.JOIN_MITER, 1f, new float[]{
                        (lineWidth * 0.5f), (lineWidth * 3)
                    }, 0f);
        }
    },
    SHORT_DASH {
        @Override
        public Stroke getStroke(float lineWidth) {
            return new BasicStroke(lineWidth, BasicStroke.CAP_SQUARE,
                    BasicStroke.JOIN_MITER, 1f, new float[]{
                        (lineWidth * 2), (lineWidth * 4)
                    }, 0f);
        }
    },
    MEDIUM_DASH {
        @Override
        public Stroke getStroke(float lineWidth) {
            return new BasicStroke(lineWidth, BasicStroke.CAP_SQUARE,
                    BasicStroke.JOIN_MITER, 1f, new float[]{
                        (lineWidth * 4), (lineWidth * 4)
                    }, 0f);
        }
    },
    LONG_DASH {
        @Override
        public Stroke getStroke(float lineWidth) {
            return new BasicStroke(lineWidth, BasicStroke.CAP_SQUARE,
                    BasicStroke.JOIN_MITER, 1f, new float[]{
                        (lineWidth * 8), (lineWidth * 6)
                    }, 0f);
        }
    },
    DOT_MEDIUM_DASH {
        @Override
        public Stroke getStroke(float lineWidth) {
            // A dot and then a medium dash per cycle: at width 1 that is 0.5 on, 3 off, 4 on, 4
            // off, repeating every 11.5 units.
            return new BasicStroke(lineWidth, BasicStroke.CAP_SQUARE,
                    BasicStroke.JOIN_MITER, 1f, new float[]{
                        (lineWidth * 0.5f), (lineWidth * 3), (lineWidth * 4), (lineWidth * 4)
                    }, 0f);
        }
    },
    DOT_LONG_DASH {
        @Override
        public Stroke getStroke(float lineWidth) {
            // At width 1 the cycle is 0.5 on, 3 off, 8 on, 6 off, repeating every 17.5 units.
            return new BasicStroke(lineWidth, BasicStroke.CAP_SQUARE,
                    BasicStroke.JOIN_MITER, 1f, new float[]{
                        (lineWidth * 0.5f), (lineWidth * 3), (lineWidth * 8), (lineWidth * 6)
                    }, 0f);
        }
    };

    /**
     * A width of 0 makes every dash length zero, which BasicStroke rejects with
     * IllegalArgumentException; only PLAIN accepts it.
     */
    public abstract Stroke getStroke(float lineWidth);
}
