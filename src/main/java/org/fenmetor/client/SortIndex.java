package org.fenmetor.client;

import java.util.Hashtable;

/**
 * A list of identifiers sorted by a sort string
 */

public class SortIndex
{

	/**
	 * The two maps mirror each other: positions 0..size-1 to ids, and ids back to positions.
	 */
	private Hashtable sortToIdMap;
	private Hashtable idToSortMap;


	public SortIndex()
	{
		sortToIdMap = new Hashtable();
		idToSortMap = new Hashtable();
	}

	public void add(String id, int sortIndex)
	{
		// Nothing is shifted. If the id already had another position, that old position still maps
		// to it.
		sortToIdMap.put(new Integer(sortIndex), id);
		idToSortMap.put(id, new Integer(sortIndex));
	}


	public int getSize()
	{
		return idToSortMap.size();
	}


	public String getId(int sortIndex)
	{
		return (String) sortToIdMap.get(new Integer(sortIndex));
	}


	public int getSortIndex(String id)
	{
		// -1 means the id is not in the index.
		int sortIndex = -1;
		Object value = idToSortMap.get(id);

		if (value != null)
		{
			sortIndex = ((Integer) value).intValue();
		}

		return sortIndex;
	}

	/**
	 * Insert into sorted item list
	 * @param value the value to be inserted
	 * @param source index providing the sort strings and sort direction
	 * @return the sorted index of the value (insert before)
	 */
	public int getInsertIndex(String value, DataIndex source)
	{
		// Binary search over insert positions 0..size. An empty index returns 0.
		int min = 0;
		int max = getSize();
		int half = 0;
		boolean sortAscending = source.getSortAscending();
		
		while (min != max)
		{
			half = (min + max) / 2;

			int sign = value.compareTo(source.getSort(getId(half)));
			
			if (!sortAscending)
			{
				sign = -sign;
			}
			
			// Equal values fall through to the upward branches, so a new value goes after existing
			// equal sorts. E.g. sorts [b, d] with value c returns 1.
			if (sign < 0)
			{
				// Split range downwards
				max = half;
			}
			else if (half == min)
			{
				// Item greater than min but less than max
				half = max;
				max = min;
			}
			else
			{
				// Split range upwards
				min = half;
			}

		}

		return half;
	}


	public void setSortIndex(String id, int index)
	{

		// Shifts positions index..size-1 up by one, starting from the top so no entry is
		// overwritten before it is moved.
		for (int i = sortToIdMap.size()-1; i >= index; i--)
		{
			String previousId = (String) sortToIdMap.get(new Integer(i));
			idToSortMap.put(previousId, new Integer(((Integer) idToSortMap.get(previousId)).intValue() + 1));

			sortToIdMap.put(new Integer(i+1), previousId);
		}

		idToSortMap.put(id, new Integer(index));
		sortToIdMap.put(new Integer(index), id);
	}


	public void delete(String id)
	{

		if (idToSortMap.get(id) != null)
		{
			int index = getSortIndex(id);

			idToSortMap.remove(id);

			// Moves each later entry down one slot. sortToIdMap.size() stays constant here because
			// the puts overwrite existing keys.
			for (int i = index + 1; i < sortToIdMap.size(); i++)
			{
				String nextId = (String) sortToIdMap.get(new Integer(i));
				idToSortMap.put(nextId, new Integer(((Integer) idToSortMap.get(nextId)).intValue() - 1));

				sortToIdMap.put(new Integer(i-1), nextId);
			}

			// Drops the last slot, which now duplicates the entry moved below it.
			sortToIdMap.remove(new Integer(sortToIdMap.size()-1));
		}
	}


	public void clear()
	{
		idToSortMap.clear();
		sortToIdMap.clear();
	}

}
