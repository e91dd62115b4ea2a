package com.norsavia.utils;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Dispatches change events for source. Listeners are keyed by property name, and "" catches every
 * property.
 */
public class PropertyChangeNotifier
{
	Object source;

	public PropertyChangeNotifier(Object source)
	{
		this.source = source;
	}

	/**
	 * <code>listeners</code> object has the following structure, a HashMap of property
	 * name mapped to set of listeners. The "" property name is
	 * used for a wildcard listener that listens to all changes of any property
	 */
	private final HashMap<String, HashSet<PropertyChangeListener>> listeners = new HashMap<>();

	/**
	 * <code>listenersLock</code> Lock used for all the listeners, only
	 * {@link PropertyChangeNotifier#firePropertyChange(java.beans.PropertyChangeEvent)}
	 * uses a RO lock by default, writing to listeners requires a write lock
	 */
	private final ReentrantReadWriteLock listenersLock = new ReentrantReadWriteLock();

	/**
	 * Registers under "", so the listener hears every property.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		addPropertyChangeListener("", listener);
	}

	/**
	 * Add a listener with a given property name.
	 * @param propertyName (if empty, will use a generic listener for all properties)
	 * @param listener
	 */
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener)
	{
		// grab the write lock
		Lock writeLock = listenersLock.writeLock();
		writeLock.lock();
		try
		{
			HashSet<PropertyChangeListener> propListeners = listeners.get(propertyName);
			if (propListeners == null)
			{
				propListeners = new HashSet<>();
				listeners.put(propertyName, propListeners);
			}

			// Each name holds a set, so adding the same listener twice under one name has no
			// effect.
			propListeners.add(listener);
		}
		finally
		{
			// make sure we free the lock no matter what happens
			writeLock.unlock();
		}
	}

	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		removePropertyChangeListener("", listener);
	}

	/**
	 * Remove a listener with given property name
	 * @param propertyName
	 * @param listener
	 */
	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener)
	{
		// grab the write lock
		Lock writeLock = listenersLock.writeLock();
		writeLock.lock();
		try
		{
			HashSet<PropertyChangeListener> propListeners = listeners.get(propertyName);
			if (propListeners == null)
			{
				return;
			}

			// The name's set stays in the map even after it becomes empty.
			propListeners.remove(listener);
		}
		finally
		{
			// make sure we free the lock no matter what happens
			writeLock.unlock();
		}
	}

	/**
	 * Listeners run on the caller's thread while the read lock is held. A listener must therefore
	 * not add or remove listeners from inside propertyChange, because the write lock cannot be
	 * taken while this thread holds the read lock. A listener registered both under "" and under
	 * this property is called once. Order within each set is unspecified.
	 */
	public void firePropertyChange(PropertyChangeEvent evt)
	{
		// grab the read lock
		Lock readLock = listenersLock.readLock();
		readLock.lock();
		try
		{
			// set for storing already notified listeners
			HashSet<PropertyChangeListener> notifiedListeners = new HashSet<>();

			// notify generic listeners first (if any)
			HashSet<PropertyChangeListener> allPropListeners = listeners.get("");
			if (allPropListeners != null)
			{
				allPropListeners.forEach((listener) -> 
				{
					notifiedListeners.add(listener);
					listener.propertyChange(evt);
				});
			}

			// notify listeners for this property (if any)
			HashSet<PropertyChangeListener> propListeners = listeners.get(evt.getPropertyName());
			if (propListeners == null)
			{
				return;
			}

			// fire an event per listener registered for this property
			propListeners.forEach((listener) ->
			{
				// check if we already notified this one
				if (!notifiedListeners.contains(listener))
				{
					listener.propertyChange(evt);
				}
			});
		}
		finally
		{
			// make sure we free the lock no matter what happens
			readLock.unlock();
		}
	}

	/**
	 * The event source is the object given to the constructor.
	 */
	public void firePropertyChange(String propertyName, Object oldValue, Object newValue)
	{
		PropertyChangeEvent evt = new PropertyChangeEvent(source, propertyName, oldValue, newValue);

		firePropertyChange(evt);
	}

	public void fireIndexedPropertyChange(String propertyName, int index, Object oldValue, Object newValue)
	{
		IndexedPropertyChangeEvent evt = new IndexedPropertyChangeEvent(source, propertyName, oldValue, newValue, index);

		firePropertyChange(evt);
	}

}
