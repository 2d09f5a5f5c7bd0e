/*
 * Exercises the mx collection types through their public calls. The tests cover StrictHashtable's
 * exceptions, lazy one-time value creation, StrictLinkedHashtable's front insertion and tail
 * removal, BufferedList's deferred edits, ValueSortedList's two walking orders, and HierarchyOps'
 * one-level versus recursive search. Each test builds its own instances, so no state passes
 * between them.
 */
package com.misarel.mx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.misarel.mx.java.BufferedList;
import com.misarel.mx.java.IterableOps;
import com.misarel.mx.java.LazyInitStrictHashtable;
import com.misarel.mx.java.StrictHashtable;
import com.misarel.mx.java.StrictLinkedHashtable;
import com.misarel.mx.java.ValueSortedList;
import com.misarel.mx.java.exceptions.DuplicateKeyException;
import com.misarel.mx.java.exceptions.KeyNotFoundException;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.hierarchyUtil.HierarchyOps;
import com.misarel.mx.java.hierarchyUtil.HierarchySearchMode;
import com.misarel.mx.java.hierarchyUtil.HierarchyTraversalMode;
import com.misarel.mx.java.hierarchyUtil.IHierarchy;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MxCollectionsAndTablesTest {

    @Test
    public void strictHashtableRefusesDuplicateMissingAndNullKeys() {
        StrictHashtable<String, Integer> table = new StrictHashtable<>();
        table.add("a", 1);
        // add refuses a key that is already present, while get and set refuse an absent one. put,
        // used below, accepts both cases and overwrites "a" with 3.
        assertThrows(DuplicateKeyException.class, () -> table.add("a", 2));
        assertThrows(KeyNotFoundException.class, () -> table.get("b"));
        assertThrows(KeyNotFoundException.class, () -> table.set("b", 2));
        assertThrows(NullArgumentException.class, () -> table.containsKey(null));
        table.put("a", 3);
        table.put("b", 4);
        assertEquals(Integer.valueOf(3), table.get("a"));
        // tryGetOtherwiseNull is the lookup that does not throw: it returns 4 for the present "b"
        // and null for the absent "c".
        assertEquals(Integer.valueOf(4), table.tryGetOtherwiseNull("b"));
        assertEquals(null, table.tryGetOtherwiseNull("c"));
        assertEquals(2, table.getKeyCount());
        table.remove("a");
        assertFalse(table.containsKey("a"));
        assertEquals(1, table.getKeyCount());
    }

    @Test
    public void lazyTableCreatesEachValueOnceFromItsKey() {
        // A one-element array lets the lambda count its calls, since a captured local must be
        // effectively final.
        int[] calls = {0};
        LazyInitStrictHashtable<Integer, String> table =
                LazyInitStrictHashtable.newInstanceWithValueInitFunc(k -> { calls[0]++; return "v" + k; });
        assertEquals("v7", table.get(7));
        assertEquals("v7", table.get(7));
        assertEquals(1, calls[0]);
        // clear drops only the cached value for key 7, so the next get runs the init function
        // again and the count reaches 2.
        table.clear(7);
        assertEquals("v7", table.get(7));
        assertEquals(2, calls[0]);
    }

    @Test
    public void linkedHashtableKeepsNewestFirstAndDropsOldestLast() {
        StrictLinkedHashtable<String, Integer> table = new StrictLinkedHashtable<>();
        table.addToFront("old", 1);
        table.addToFront("mid", 2);
        table.addToFront("new", 3);
        // Trace: after three adds the order is new, mid, old. Re-adding old with value 4 gives
        // old, new, mid. The first removeLast then drops mid and the second drops new, which
        // leaves old holding 4.
        table.addToFront("old", 4); // re-adding moves the key to the front
        table.removeLast();
        assertFalse(table.containsKey("mid"));
        assertEquals(2, table.size());
        table.removeLast();
        assertTrue(table.containsKey("old"));
        assertEquals(Integer.valueOf(4), table.get("old"));
    }

    @Test
    public void bufferedListShowsChangesOnlyAfterCommit() {
        BufferedList<String> list = new BufferedList<>();
        list.addDeferred("a");
        list.addDeferred("b");
        // Deferred additions stay invisible until commitChanges, so the size is still 0 here.
        assertEquals(0, list.size());
        list.commitChanges();
        assertEquals(Arrays.asList("a", "b"), list.toArrayList());
        list.removeDeferred("a");
        // dropChanges discards the pending removal of "a", so the next commit has nothing to apply
        // and both elements remain.
        list.dropChanges();
        list.commitChanges();
        assertEquals(Arrays.asList("a", "b"), list.toArrayList());
    }

    @Test
    public void valueSortedListWalksByValueBothWays() {
        ValueSortedList<String> list = new ValueSortedList<>();
        list.add("low", 1);
        list.add("high", 3);
        list.add("mid", 2);
        list.add("mid2", 2);
        // Ascending yields the highest value first here. The two entries with value 2 keep their
        // insertion order, and Descending is the exact reverse, tie included.
        assertEquals(Arrays.asList("high", "mid", "mid2", "low"), IterableOps.toArrayList(list.Ascending));
        assertEquals(Arrays.asList("low", "mid2", "mid", "high"), IterableOps.toArrayList(list.Descending));
    }

    @Test
    public void childrenSearchDoesNotReachGrandchildren() {
        // Builds a two-level tree, root to child to grandchild. hasChildren is just key presence,
        // so grandchild counts as a leaf.
        Map<String, List<String>> tree = Map.of("root", List.of("child"), "child", List.of("grandchild"));
        IHierarchy<String> hierarchy = new IHierarchy<String>() {
            @Override public boolean hasChildren(String s) { return tree.containsKey(s); }
            @Override public Iterable<String> getChildrenOf(String s) { return tree.get(s); }
        };
        // CHILDREN looks only one level below root, so grandchild is not found and the result is
        // null. CHILDREN_RECURSIVE then reaches it through child.
        assertEquals(null, HierarchyOps.tryFindFrom(hierarchy, "root", HierarchySearchMode.CHILDREN,
                HierarchyTraversalMode.DEPTH_FIRST, "grandchild"::equals));
        assertEquals("grandchild", HierarchyOps.tryFindFrom(hierarchy, "root", HierarchySearchMode.CHILDREN_RECURSIVE,
                HierarchyTraversalMode.DEPTH_FIRST, "grandchild"::equals));
    }
}
