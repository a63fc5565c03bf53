/*
 * Shared, reassignable current ContextValue, initially null, plus a fixed EMPTY instance.
 */
package coroutine;

import context.ContextValue;

public abstract class ContextConstants {
    public static ContextValue current = null;
    public static final ContextValue EMPTY = new ContextValue(null, null, null);
}
