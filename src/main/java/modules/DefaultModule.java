/*
 * Stateless class whose instance is passed to the image-loader provider factory.
 */
package modules;

public final class DefaultModule {
}
