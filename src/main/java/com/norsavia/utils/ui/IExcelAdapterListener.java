/*
 * Callbacks that bracket a copy and a paste operation, fired at their start and end.
 */
package com.norsavia.utils.ui;

public interface IExcelAdapterListener {

    void startingCopy();

    void copyEnded();

    void startingPaste();

    void pasteEnded();
    
}
