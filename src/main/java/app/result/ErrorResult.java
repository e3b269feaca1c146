package app.result;

/**
 * The failed outcome of an attempt that is kept as a value: callers store either the result or
 * this holder, then test for it instead of letting the exception escape.
 */
public final class ErrorResult {
    public final Throwable exception;

    public ErrorResult(Throwable exception) {
        this.exception = exception;
    }
}
