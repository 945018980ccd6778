/*
 * Holds a message's content in six final fields that the constructor sets without validation and
 * plain getters expose. The binders read it, and a null imageUrl hides the image view in the
 * banner, modal and card binders.
 */
package model;

/** An in-app message: texts, background colour, image and up to two actions (any may be null). */
public class ParticipantsAdapter {
  private final String title;
  private final String body;
  private final String backgroundColor;
  private final String imageUrl;
  /**
   * CardRenderer checks this for null before use; DiarioCardFactory calls getButton() on it
   * without a check.
   */
  private final ActionKey action;
  private final ActionKey secondaryAction;

  public ParticipantsAdapter(String title, String body, String backgroundColor, String imageUrl,
      ActionKey action, ActionKey secondaryAction) {
    this.title = title;
    this.body = body;
    this.backgroundColor = backgroundColor;
    this.imageUrl = imageUrl;
    this.action = action;
    this.secondaryAction = secondaryAction;
  }

  public String getTitle() {
    return title;
  }

  public String getBody() {
    return body;
  }

  public String getBackgroundColor() {
    return backgroundColor;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public ActionKey getAction() {
    return action;
  }

  public ActionKey getSecondaryAction() {
    return secondaryAction;
  }
}
