/*
 * Tests the table that maps tapp IDs to access group IDs: a pair inserted twice is stored once,
 * lookups work in both directions, and deleteAll empties the table.
 */
package com.Renrivo.android.database.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBTapp2UacGroupsManagerTest {
	private final DBTapp2UacGroupsManager mapping = DBTapp2UacGroupsManager.getInstance();

	@After
	public void tearDown() {
		mapping.close();
	}

	@Test
	public void keepsOnePairOnceAndFindsTappsOfGroups() {
		mapping.insert(1, 5);
		// Inserting (1, 5) again must not add a second row, so group 5 appears once below.
		mapping.insert(1, 5);
		mapping.insert(1, 6);
		mapping.insert(2, 6);
		mapping.insert(3, 7);
		assertEquals(Arrays.asList(5, 6), sorted(mapping.getUACIDs(1)));
		// Tapp 1 comes back twice, once through group 5 and once through group 6: one entry per
		// matching pair, with no merging.
		assertEquals(Arrays.asList(1, 1, 2), sorted(mapping.getTappIDs(new ArrayList<Integer>(Arrays.asList(5, 6)))));
		assertTrue(mapping.getUACIDs(4).isEmpty());

		mapping.deleteAll();
		assertTrue(mapping.getUACIDs(1).isEmpty());
		assertTrue(mapping.getTappIDs(new ArrayList<Integer>(Arrays.asList(7))).isEmpty());
	}

	/**
	 * Sorts in place so the checks do not depend on the order the database returns rows in.
	 */
	private static ArrayList<Integer> sorted(ArrayList<Integer> _ids) {
		Collections.sort(_ids);
		return _ids;
	}
}
