package app.result;

public final class ResultUtils {
    private ResultUtils() {}

    /** The exception an attempt failed with, or null when the value is a result. */
    public static Throwable exceptionOrNull(Object result) {
        return result instanceof ErrorResult ? ((ErrorResult) result).exception : null;
    }
}
