package messaging;

/** The binder source of the display, supplied through AppComponentDependencies. */
public class Analytics {
}
