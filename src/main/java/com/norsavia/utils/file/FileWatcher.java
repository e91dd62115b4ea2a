/*
 * Watches one folder on a daemon thread and hands each create, modify, delete and overflow event
 * to registered listeners. start launches watch, which waits until the folder exists, registers it
 * with a fresh WatchService and blocks for events, passing each to notifyListeners; when the key
 * turns invalid it loops back to re-register. close sets the flag and interrupts the thread.
 */
package com.norsavia.utils.file;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FileWatcher implements Closeable {
	protected List<FileListener> listeners = new CopyOnWriteArrayList<>();
	protected final File folder;
	private Thread watchThread = null;
	private boolean closed = true;
	

	/*---------------
	 * Constructor
	 ---------------*/
	public FileWatcher(File folder) {
		this.folder = folder;
	}
	
	public void start() {
		closed = false;
		watchThread = new Thread(() -> watch());
		watchThread.setDaemon(true);
		watchThread.start();
	}
	
	@Override
	public void close() {
		closed = true;
		// The interrupt wakes a thread blocked in take or sleep so it rechecks closed.
		if (watchThread != null) watchThread.interrupt();
	}
	
	/*------------------
	 * Helper Methods
	 ------------------*/
	private void watch() {
		while (!closed) {
			// Don't busy-wait if folder is not available
			if (!folder.exists()) {
				try {
					Thread.sleep(1000);
					continue;
				} catch (InterruptedException e) {
					continue;
				}
			}
		
			try (WatchService watchService = FileSystems.getDefault().newWatchService()){
				 // Make the folder path
				Path folderPath = Paths.get(folder.getAbsolutePath());
				folderPath.register(watchService, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY, StandardWatchEventKinds.ENTRY_DELETE, StandardWatchEventKinds.OVERFLOW);
				
				// Start the polling loop
		        WatchKey key = null;
		        boolean valid = true;
		        // reset returns false once the folder can no longer be watched, such as after
		        // deletion; the service then closes and the outer loop waits for the folder again.
		        while (!closed && valid) {
		        	key = watchService.take();
		        	Path path = (Path) key.watchable();				// The watched folder where the event occurred
		        	
		        	for (WatchEvent<?> eachEvent : key.pollEvents()) {
		        		// Overflow events carry no file name
		        		Path context = (Path) eachEvent.context();
		        		// For a context of a.txt in folder /data the listeners get /data/a.txt;
		        		// overflow has no context, so the folder itself is passed.
		        		notifyListeners(eachEvent.kind(), context == null ? path.toFile() : path.resolve(context).toFile());
		        	}

		            // Reset the key -- this step is critical to receive further watch events.
		            valid = key.reset();
		        }
			}
			// A folder that cannot be watched (a file, or no access) is tried again after a pause
			catch (IOException ex){ try { Thread.sleep(1000); } catch (InterruptedException e) {} }
			catch (InterruptedException | ClosedWatchServiceException ex){ Thread.currentThread().interrupt(); }
		}
	}
	
	/**
	 * Runs on the watch thread, calling listeners in list order with one shared FileEvent; any
	 * kind other than the three entry kinds goes to onOverflow.
	 */
	protected void notifyListeners(WatchEvent.Kind<?> kind, File file) {
		FileEvent event = new FileEvent(file);
		
		if (kind == StandardWatchEventKinds.ENTRY_CREATE) {
			for (FileListener listener : listeners) listener.onCreated(event);
		} else if (kind == StandardWatchEventKinds.ENTRY_MODIFY) {
			for (FileListener listener : listeners) listener.onModified(event);
		} else if (kind == StandardWatchEventKinds.ENTRY_DELETE) {
			for (FileListener listener : listeners) listener.onDeleted(event);
		} else {
			for (FileListener listener : listeners) listener.onOverflow(event);
		}
	}
	
	public FileWatcher addListener(FileListener listener) {
		listeners.add(listener);
		return this;
	}
	
	
	public FileWatcher removeListener(FileListener listener) {
		listeners.remove(listener);
		return this;
	}
}
