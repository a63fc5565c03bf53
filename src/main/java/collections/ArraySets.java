package collections;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** Read-only sets built from arrays. */
public final class ArraySets {
    private ArraySets() {}

    /** The array's elements, in array order, without repeats. */
    public static <T> Set<T> toSet(T[] elements) {
        return Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(elements)));
    }
}
