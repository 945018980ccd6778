package model;

/** An action of a message, the key of the caller's click listeners; its button may be null. */
public class ActionKey {
  private final ButtonInfo button;

  public ActionKey(ButtonInfo button) {
    this.button = button;
  }

  public ButtonInfo getButton() {
    return button;
  }
}
