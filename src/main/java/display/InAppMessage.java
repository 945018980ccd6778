package display;

/** Layout settings of an in-app message; the binders hand it back through getModel(). */
public class InAppMessage {
}
