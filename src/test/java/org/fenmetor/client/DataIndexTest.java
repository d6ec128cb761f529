/*
 * Tests DataIndex's mapping between ids and list positions through adds, replacements, deletes, a
 * filter, a sort change and reloads from storage. The nested subclass hides every title starting
 * with x, so such entries count in getSize but get no position. Each index loads the stored index
 * of its type under the folder "rules", so later instances read what earlier ones saved. order()
 * walks positions until getIdForSortIndex returns null.
 */
package org.fenmetor.client;

import static org.junit.Assert.*;

import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

/** Positions of a list's rows: the index under sort, filter, change and reload. */
public class DataIndexTest
{
	/** Hides titles starting with x, as a status filter hides tasks. */
	private static class Index extends DataIndex
	{
		Index(int type)
		{
			super(type, "rules");
		}

		protected boolean isInFilter(IndexEntry entry)
		{
			return !entry.getTitle().startsWith("x");
		}
	}

	@BeforeClass
	public static void startPhone() throws Exception
	{
		// Runs the MIDlet once, before either test touches DataAccess.
		Phone.start();
	}

	@Test(timeout = 20000)
	public void positionsFollowTheSortAndTheFilter()
	{
		Index index = new Index(DataAccess.CONTACT);
		index.load();
		String[][] entries = { { "1", "Delta" }, { "2", "alpha" }, { "3", "xray" }, { "4", "Charlie; Co\\" },
				{ "5", "bravo" }, { "6", "echo" } };
		for (String[] entry : entries)
		{
			index.add(new IndexEntry(entry[0], entry[1], new Date()));
		}
		// Titles sort with case ignored: alpha, bravo, Charlie, Delta, echo; xray (id 3) is
		// filtered out.
		assertEquals("2 5 4 1 6", order(index));
		assertEquals(-1, index.getSortIndexForId("3"));
		assertEquals(6, index.getSize());

		index.delete("5");
		// Adding an existing id replaces its entry: id 2 retitled zulu moves to the end, and the
		// size drops only by the deleted 5.
		index.add(new IndexEntry("2", "zulu", new Date()));
		assertEquals("4 1 6 2", order(index));
		assertEquals(3, index.getSortIndexForId("2"));
		assertEquals(5, index.getSize());
		// Only the deleted id is recorded, not the replaced one.
		assertTrue(index.getDeletedIds().contains("5"));
		assertFalse(index.getDeletedIds().contains("2"));

		// A fresh index loads what the first one stored, including a title whose semicolon and
		// backslash must survive the semicolon-separated stored lines.
		Index stored = new Index(DataAccess.CONTACT);
		stored.load();
		assertEquals("4 1 6 2", order(stored));
		assertEquals(5, stored.getSize());
		assertEquals("Charlie; Co\\", stored.getTitleForId("4"));
		assertEquals("xray", stored.getTitleForId("3"));
		stored.add(new IndexEntry("7", "Foxtrot", new Date()));
		assertEquals("4 1 6 7 2", order(stored));

		// deleteAll empties the stored index too, as the fresh load below shows.
		stored.deleteAll();
		Index emptied = new Index(DataAccess.CONTACT);
		emptied.load();
		assertEquals(0, emptied.getSize());

		// an empty line between two entries
		DataAccess.getInstance().saveText(DataAccess.CONTACT, "rules/index",
				"1;a;20250101T000000Z\n\n2;b;20250101T000000Z\n");
		Index gapped = new Index(DataAccess.CONTACT);
		gapped.load();
		// The blank line is skipped rather than read as an entry.
		assertEquals("1 2", order(gapped));
	}

	@Test
	public void aDescendingSortIsTakenOnRefresh()
	{
		Index index = new Index(DataAccess.TASK);
		index.load();
		index.add(new IndexEntry("b", "b", new Date()));
		index.add(new IndexEntry("a", "a", new Date()));
		index.add(new IndexEntry("x", "xc", new Date()));
		index.add(new IndexEntry("c", "c", new Date()));
		assertEquals("a b c", order(index));

		PrivateSettings.getInstance().setSortTasksAscending(false);
		// refreshSort re-sorts the existing entries under the new task sort direction.
		index.refreshSort();
		assertEquals("c b a", order(index));
		index.add(new IndexEntry("d", "bb", new Date()));
		// Descending, bb falls between c and b.
		assertEquals("c d b a", order(index));
		Index stored = new Index(DataAccess.TASK);
		stored.load();
		assertEquals("c d b a", order(stored));
	}

	/** The ids in the order a list shows them. */
	private static String order(DataIndex index)
	{
		StringBuilder order = new StringBuilder();
		for (int i = 0; index.getIdForSortIndex(i) != null; i++)
		{
			// Each position must map back to itself, so the two lookups stay inverse.
			assertEquals(i, index.getSortIndexForId(index.getIdForSortIndex(i)));
			order.append(i == 0 ? "" : " ").append(index.getIdForSortIndex(i));
		}
		return order.toString();
	}
}
