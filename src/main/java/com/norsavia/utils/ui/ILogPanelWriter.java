/*
 * A log sink with info, warning and error levels, plus info in a caller-chosen colour.
 */
package com.norsavia.utils.ui;

import java.awt.Color;

public interface ILogPanelWriter {

    public void info(String val);

    public void warn(String val);

    public void error(String val);

    public void info(String val, Color color);
}
