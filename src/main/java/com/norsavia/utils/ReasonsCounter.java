/*
 * Tallies rejection reasons with a count for each reason, and separately counts processed,
 * rejected and successful items. The report method sorts the reasons by count and lists the
 * largest ones.
 */
package com.norsavia.utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ReasonsCounter
{

	private HashMap<String, Integer> map;

	/**
	 * These counters change only through their add and remove methods and are independent of the
	 * reason map.
	 */
	private int numProcessed = 0;
	private int numRejected = 0;
	private int numSuccessful = 0;

	public ReasonsCounter()
	{
		this.map = new HashMap<>();
	}

	/**
	 * Only the reason counts are combined, with sums for shared reasons. The three numeric
	 * counters of from are not added.
	 */
	public void merge(ReasonsCounter from)
	{
		from.map.forEach((key, value) -> this.map.merge(key, value, Integer::sum));
	}

	public void addRejected(String reason)
	{
		this.numRejected++;
		if (map.get(reason) == null)
		{
			map.put(reason, 1);
		}
		else
		{
			map.put(reason, map.get(reason) + 1);
		}
	}

	public void addProcessed()
	{
		this.numProcessed++;
	}

	public void addSuccessful()
	{
		this.numSuccessful++;
	}

	public void removeSuccessful()
	{
		this.numSuccessful--;
	}
	
	/**
	 * Sorts entries by count, largest first. The LinkedHashMap keeps that order for later
	 * iteration. Because the sort is stable, entries with equal counts keep whatever order the map
	 * iterated them in.
	 */
	public void sort()
	{
		List<Map.Entry<String, Integer>> list = new LinkedList<>(map.entrySet());
		Collections.sort(list, (Map.Entry<String, Integer> o1, Map.Entry<String, Integer> o2) ->
			-o1.getValue().compareTo(o2.getValue()));

		// put data from sorted list to hashmap
		HashMap<String, Integer> sortedHashMap = new LinkedHashMap<>();

		list.forEach((entry) ->
		{
			sortedHashMap.put(entry.getKey(), entry.getValue());
		});

		this.map = sortedHashMap;
	}
	
	public String getTopReasons()
	{
		// Passes the current number of reasons so that every reason is listed and no "etc..." line
		// is added.
		return getTopReasons(this.map.size());
	}
	
	public String getTopReasons(int numReasons)
	{
		if (map.isEmpty())
		{
			return "no patterns rejected";
		}

		sort();

		String result = "";
		Iterator it = this.map.entrySet().iterator();
		// The loop runs one more time than numReasons so that the extra pass can see whether more
		// reasons remain. With a=5, b=3, c=1 and numReasons 2, the result is "a - 5 patterns\nb -
		// 3 patterns\netc...\n".
		for (int i = 0; i <= numReasons; i++)
		{
			if (it.hasNext())
			{
				if (i == numReasons)
				{
					// the last listed reason has no line break yet
					if (i > 0)
					{
						result += "\n";
					}
					result += "etc...\n";
					break;
				}
				Map.Entry pair = (Map.Entry) it.next();
				result += pair.getKey() + " - " + pair.getValue() + " patterns";
				// The newline is left off the last listed reason, so a report with nothing left
				// over has no trailing newline.
				if (i < numReasons - 1)
				{
					result += "\n";
				}
			}
			else
			{
				break;
			}

		}

		return result;
	}

	public boolean isEmpty()
	{
		return map.isEmpty();
	}

	public int size()
	{
		return map.size();
	}

	public int getNumRejected()
	{
		return numRejected;
	}

	public int getNumProcessed()
	{
		return numProcessed;
	}

	public int getNumSuccessful()
	{
		return numSuccessful;
	}
}
