/*
 * Gathers elements from any number of adders and lets a caller drain them all at once, waiting
 * until the set is non-empty. Every add and drain holds one lock, and adds signal the condition
 * that drains wait on.
 */
package com.norsavia.utils.collections;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class BlockingSet<T> {
	private final Set<T> set = Collections.newSetFromMap(new ConcurrentHashMap<T, Boolean>());
    ReentrantLock lock = new ReentrantLock();
    Condition setHasData = lock.newCondition();

    public boolean add(T t) {
    	try {
	        lock.lock();
	        boolean retval = set.add(t);
	        // Signals even when the element was a duplicate; woken drains recheck the size in
	        // their loops.
	        setHasData.signalAll();
	        return retval;
    	} finally {
	        lock.unlock();
    	}
    }

    public boolean addAll(Collection<T> add) {
    	try {
	        lock.lock();
	        boolean retval = set.addAll(add);
	        setHasData.signalAll();
	        return retval;
    	} finally {
	        lock.unlock();
    	}
    }

    public void clearSet(Collection<T> to) throws InterruptedException {
    	try {
	        lock.lock();
	        // Looping rechecks emptiness after spurious or unrelated wakeups.
	        while (set.size() == 0) {
	            setHasData.await();
	        }
	        // Copy and clear happen under the lock, so no add can land between them and be lost.
	        to.addAll(set);
	        set.clear();
    	} finally {
	        lock.unlock();
    	}
    }

    /**
     * @return false if timed out, true if there are new elements in to
     */
    public boolean clearSet(Collection<T> to, long timeoutMs) throws InterruptedException {
    	try {
	        lock.lock();
	        // With timeoutMs 0 and an empty set, remaining is 0 and the call returns false without
	        // waiting.
	        long remaining = TimeUnit.MILLISECONDS.toNanos(timeoutMs);
	        while (set.size() == 0) {
	        	if (remaining <= 0) {
	        		return false;
	        	}
	            // awaitNanos returns the time left, so repeated wakeups do not extend the total
	            // wait.
	            remaining = setHasData.awaitNanos(remaining);
	        }
	        to.addAll(set);
	        set.clear();
	        return true;
    	} finally {
	        lock.unlock();
    	}
    }
}
