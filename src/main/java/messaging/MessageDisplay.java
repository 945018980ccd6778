package messaging;

/** The window side of the display, supplied through AppComponentDependencies. */
public class MessageDisplay {
}
