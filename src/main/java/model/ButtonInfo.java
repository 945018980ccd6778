package model;

/** A message button: its label (text and text colour) and its background colour, as hex strings. */
public class ButtonInfo {
  private final Label label;
  private final String backgroundColor;

  public ButtonInfo(String text, String textColor, String backgroundColor) {
    this.label = new Label(text, textColor);
    this.backgroundColor = backgroundColor;
  }

  public Label getLabel() {
    return label;
  }

  public String getBackgroundColor() {
    return backgroundColor;
  }

  public static class Label {
    private final String text;
    private final String textColor;

    Label(String text, String textColor) {
      this.text = text;
      this.textColor = textColor;
    }

    public String getText() {
      return text;
    }

    public String getTextColor() {
      return textColor;
    }
  }
}
