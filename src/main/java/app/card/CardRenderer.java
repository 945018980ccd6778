/*
 * Binds a message as a modal with a title, body, background colour, image, one action button and a
 * close button. createLayoutListener fills the views and caches the container, root and image view
 * for the getters, which return null before it runs. The close button always gets the dismiss
 * listener.
 */
package app.card;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbeto.bfffriendshiptest.R;

import java.util.Map;

import display.InAppMessage;
import model.ActionKey;
import model.ParticipantsAdapter;

/** Binds a message as a modal: texts, image, one action button and a close button. */
public class CardRenderer extends BaseViewHolder {
  private ViewGroup container;
  private View root;
  private ImageView imageView;

  public CardRenderer(InAppMessage config, LayoutInflater inflater, ParticipantsAdapter message) {
    super(config, inflater, message);
  }

  @Override
  public ViewTreeObserver.OnGlobalLayoutListener createLayoutListener(
      Map<ActionKey, View.OnClickListener> actions, View.OnClickListener dismissListener) {
    container = (ViewGroup) inflater.inflate(R.layout.card_modal, null);
    root = container.findViewById(R.id.card_root);
    imageView = container.findViewById(R.id.card_image);
    ((TextView) container.findViewById(R.id.card_title)).setText(message.getTitle());
    ((TextView) container.findViewById(R.id.card_body)).setText(message.getBody());
    setViewBackgroundColor(root, message.getBackgroundColor());
    imageView.setVisibility(message.getImageUrl() == null ? View.GONE : View.VISIBLE);
    Button button = container.findViewById(R.id.card_button);
    ActionKey action = message.getAction();
    // Both checks are needed: a null action, or an action without button data, hides the button,
    // so bindButton never gets a null button on this path.
    if (action != null && action.getButton() != null) {
      bindButton(button, action.getButton());
      // The listener comes from the map keyed by this same action; if the map has no entry, null
      // is passed.
      setButtonClickListener(button, actions.get(action));
    } else {
      button.setVisibility(View.GONE);
    }
    setButtonClickListener(container.findViewById(R.id.card_close), dismissListener);
    // Returns null, so there is no layout listener for a caller to register.
    return null;
  }

  @Override
  public ViewGroup getContainer() {
    return container;
  }

  @Override
  public View getRootView() {
    return root;
  }

  @Override
  public ImageView getImageView() {
    return imageView;
  }
}
