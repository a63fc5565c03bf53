package context;

/**
 * Three values kept together; ContextConstants.EMPTY is the one holding none.
 */
public final class ContextValue {
    private final Object first;
    private final Object second;
    private final Object third;

    public ContextValue(Object first, Object second, Object third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
