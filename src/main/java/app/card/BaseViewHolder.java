/*
 * Abstract base for message views that holds the display model, an inflater and the message
 * adapter, while subclasses supply the container, image view, root view and a layout listener
 * built from a map of actions to click listeners plus a click listener for the whole view. Static
 * helpers tint a button's background and bind its label text and text color from a ButtonInfo,
 * parsing colors with Color.parseColor. Bad background colors are logged instead of thrown. By
 * default there is no click listener and the view is not dismissible, so a subclass must override
 * those methods to change either.
 */
package app.card;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.graphics.drawable.DrawableCompat;

import java.util.Map;

import display.AppLogger;
import display.InAppMessage;
import model.ActionKey;
import model.ButtonInfo;
import model.ParticipantsAdapter;

public abstract class BaseViewHolder {
  protected final ParticipantsAdapter message;
  final InAppMessage model;
  final LayoutInflater inflater;

  protected BaseViewHolder(InAppMessage model, LayoutInflater inflater, ParticipantsAdapter message) {
    this.model = model;
    this.inflater = inflater;
    this.message = message;
  }

  public abstract ViewGroup getContainer();

  public abstract ImageView getImageView();

  public abstract ViewTreeObserver.OnGlobalLayoutListener createLayoutListener(Map<ActionKey, View.OnClickListener> actions, View.OnClickListener viewClickListener);

  /**
   * The background is wrapped so the tint can go through DrawableCompat; an unparseable color
   * raises IllegalArgumentException, which is logged, and the button keeps its old background
   * because setBackground is never reached.
   */
  public static void setButtonBackgroundColor(Button button, String color) {
    try {
      Drawable buttonBackground = DrawableCompat.wrap(button.getBackground());
      DrawableCompat.setTint(buttonBackground, Color.parseColor(color));
      button.setBackground(buttonBackground);
    } catch (IllegalArgumentException e) {
      AppLogger.error("Error parsing background color: " + e.toString());
    }
  }

  /**
   * Set up the button UI elements (background color, text and text color)
   */
  public static void bindButton(Button button, ButtonInfo buttonInfo) {
    // The text color is parsed outside any catch, so an unparseable label color throws out of
    // bindButton after the background and text have already been set.
    String buttonTextColor = buttonInfo.getLabel().getTextColor();
    setButtonBackgroundColor(button, buttonInfo.getBackgroundColor());
    button.setText(buttonInfo.getLabel().getText());
    button.setTextColor(Color.parseColor(buttonTextColor));
  }

  public View.OnClickListener getClickListener() {
    return null;
  }

  public InAppMessage getModel() {
    return model;
  }

  public boolean isDismissible() {
    return false;
  }

  public abstract View getRootView();

  protected void setButtonClickListener(Button button, View.OnClickListener clickListener) {
    if (button != null) {
      button.setOnClickListener(clickListener);
    }
  }

  /**
   * A null view, or a null or empty color, leaves the background untouched; a parse failure is
   * logged together with the offending color string.
   */
  protected void setViewBackgroundColor(View view, String color) {
    if (view != null && !TextUtils.isEmpty(color)) {
      try {
        view.setBackgroundColor(Color.parseColor(color));
      } catch (IllegalArgumentException e) {
        AppLogger.error("Error parsing background color: " + e.toString() + " color: " + color);
      }
    }
  }
}
