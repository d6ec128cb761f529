/*
 * Checks that folder creations, renames and deletions recorded through one FolderIndex persist: a
 * second instance built afterwards reads them back, and after resetIndex a third instance sees all
 * three collections empty.
 */
package org.fenmetor.client.mail;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.fenmetor.client.Phone;
import org.junit.Test;

public class FolderIndexTest
{
	@Test
	public void folderChangesKeptAcrossRestart() throws Exception
	{
		Phone.start();
		FolderIndex index = new FolderIndex();
		index.newFolder("Work");
		index.newFolder("B\u00fcro 2024");
		index.moveFolder("Old", "New");
		index.moveFolder("Archive", "Archiv 2");
		// A second move of Old replaces the first, so getMoved maps Old to Newer only, as asserted
		// below.
		index.moveFolder("Old", "Newer");
		index.deleteFolder("Trash");
		index.deleteFolder("Misc");

		FolderIndex restarted = new FolderIndex();
		// New folders come back in the order they were added, umlaut included.
		assertEquals(new Vector(Arrays.asList("Work", "B\u00fcro 2024")), restarted.getNew());
		Hashtable moved = new Hashtable();
		moved.put("Old", "Newer");
		moved.put("Archive", "Archiv 2");
		assertEquals(moved, restarted.getMoved());
		assertEquals(new Vector(Arrays.asList("Trash", "Misc")), restarted.getDeleted());

		restarted.resetIndex();
		// A fresh instance after resetIndex shows that the reset reached storage, not just the
		// object it was called on.
		FolderIndex cleared = new FolderIndex();
		assertTrue(cleared.getNew().isEmpty());
		assertTrue(cleared.getMoved().isEmpty());
		assertTrue(cleared.getDeleted().isEmpty());
	}
}
