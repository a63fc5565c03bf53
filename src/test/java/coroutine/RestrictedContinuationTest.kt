/*
 * Drives a RestrictedContinuation subclass by hand with a completion that records what it
 * receives. The first resume suspends and hands nothing on, and the second passes the computed
 * result to the completion. Building one over a completion whose context holds a dispatcher is
 * expected to throw IllegalArgumentException.
 */
package coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Test

class RestrictedContinuationTest {
    /**
     * Records every result it is resumed with, so the test can see whether the continuation
     * completed and with what value.
     */
    private class Completion(override val context: CoroutineContext) : Continuation<Any?> {
        val results = mutableListOf<Result<Any?>>()
        override fun resumeWith(result: Result<Any?>) {
            results += result
        }
    }

    // Suspends on its first run and finishes with twice the value it is resumed with.
    private class Doubler(completion: Continuation<Any?>) : RestrictedContinuation(completion) {
        var runs = 0
        override fun invokeSuspend(result: Result<Any?>): Any? =
            if (runs++ == 0) COROUTINE_SUSPENDED else (result.getOrThrow() as Int) * 2
    }

    @Test
    fun suspendedContinuationHandsItsResultToTheCompletionWhenResumed() {
        val completion = Completion(EmptyCoroutineContext)
        val continuation = Doubler(completion)
        // The first run returns COROUTINE_SUSPENDED whatever the result, so the value 0 is ignored
        // and nothing reaches the completion.
        continuation.resumeWith(Result.success(0))
        assertEquals(emptyList<Result<Any?>>(), completion.results)
        // On the second run the resumed value is doubled, 21 * 2 = 42, and passed to the
        // completion as a success.
        continuation.resumeWith(Result.success(21))
        assertEquals(listOf(Result.success<Any?>(42)), completion.results)
    }

    @Test(expected = IllegalArgumentException::class)
    fun completionWithAnotherContextIsRefused() {
        Doubler(Completion(Dispatchers.Unconfined))
    }
}
