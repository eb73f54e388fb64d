package app.welmevio.basic2;

import support.Callback;

/**
 * Implémentation vide de {@link Callback}.
 */
public final class NoOpCallback implements Callback {
}
