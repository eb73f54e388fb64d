package support;

/**
 * Callback with no members; see {@link app.welmevio.basic2.NoOpCallback}.
 */
public interface Callback {
}
