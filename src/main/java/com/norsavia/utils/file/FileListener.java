package com.norsavia.utils.file;

import java.util.EventListener;

/**
 * The listener interface for receiving {@link FileEvent} events. The class
 * that is interested in processing a file notification implements this
 * interface. The methods are called for each type of event.
 * 
 * @see FileEvent
 */
public interface FileListener extends EventListener
{

  /**
   * Called when a new entry is created in the directory.
   *
   * @param event
   *          the event
   */
  public void onCreated(FileEvent event);

  /**
   * Called when an existing entry is modified in the directory.
   *
   * @param event
   *          the event
   */
  public void onModified(FileEvent event);

  /**
   * Called when an existing entry is deleted from the directory.
   *
   * @param event
   *          the event
   */
  public void onDeleted(FileEvent event);

  /**
   * Called when an event has been lost or discarded.
   *
   * @param event
   *          the event
   */
  public void onOverflow(FileEvent event);

}
