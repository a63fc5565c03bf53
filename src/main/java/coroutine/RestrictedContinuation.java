package coroutine;

import coroutines.Continuation;
import coroutines.CoroutineContext;
import coroutines.EmptyContext;

public abstract class RestrictedContinuation extends BaseContinuation {

    public RestrictedContinuation(Continuation completion) {
        super(completion);
        // A null completion passes; any other completion's context must be the EmptyContext
        // instance itself, compared by reference.
        if (completion != null && completion.getContext() != EmptyContext.INSTANCE) {
            throw new IllegalArgumentException("Coroutines with restricted suspension must have EmptyCoroutineContext");
        }
    }

    @Override
    public final CoroutineContext getContext() {
        return EmptyContext.INSTANCE;
    }
}
