/*
 * Checks that IHasId ids are distinct, and builds a read-only table from id to enum constant. Both
 * checks map elements to their ids with IterableOps.convert. They throw FailsafeException naming
 * the type when IterableOps.containsDuplicates reports a repeat.
 */
package com.misarel.mx.java;

import com.misarel.mx.java.exceptions.FailsafeException;
import com.misarel.mx.java.interfaces.IHasId;
import com.misarel.mx.java.interfaces.IReadableTable;
import com.misarel.mx.java.markerAnnotations.PendingTests;

public final class IdOps {
    @Deprecated
    public static <T extends IHasId> void assertUniqueIDs(Class<T> _class, T[] args) {
        if (IterableOps.containsDuplicates(IterableOps.convert(args, IHasId::getId)))
            throw new FailsafeException("assertUniqueIDs(...) --> FAILED (type = " + ClassOps.composeDisplayNameFor(_class) + ")");
    }

    @PendingTests
    public static <T extends IHasId> void assertUniqueIDs(final Class<T> enumType) {
        if (IterableOps.containsDuplicates(IterableOps.convert(enumType.getEnumConstants(), IHasId::getId)))
            throw new FailsafeException("assertUniqueIDs(...) --> FAILED (type = " + ClassOps.composeDisplayNameFor(enumType) + ")");
    }

    public static <T extends Enum & IHasId> IReadableTable<Integer, T> generateEnumLookupTable(final Class<T> enumClass) {
        // Each constant's getId becomes its Integer key, through
        // EnumOps.generateReadonlyLookupTableFor.
        return EnumOps.generateReadonlyLookupTableFor(enumClass, (T enumValue) -> enumValue.getId());
    }
}
