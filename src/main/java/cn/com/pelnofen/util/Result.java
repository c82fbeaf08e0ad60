/*
 * Immutable outcome of an operation: an error code plus optional data and two numeric arguments;
 * the shorter constructors default arg1 to 0, arg2 to 0.0 and data to null.
 */
package cn.com.pelnofen.util;

/**
 * A wrapped operation result containing an error code and data.
 */
public final class Result {
    public final int error;
    public final Object data;
    public final int arg1;
    public final double arg2;

    public Result(int error) {
        this(error, 0, 0.0, null);
    }

    public Result(int error, Object data) {
        this(error, 0, 0.0, data);
    }

    public Result(int error, int arg1, double arg2, Object data) {
        this.error = error;
        this.data = data;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

}
