/*
 * Binds an image-only message: no title, body or background colour is set on the views.
 * createLayoutListener inflates the layout, caches three views for the getters, and wires the
 * image and the close button. The getters return null until it has run.
 */
package app.card;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.talbeto.bfffriendshiptest.R;

import java.util.Map;

import display.InAppMessage;
import model.ActionKey;
import model.ParticipantsAdapter;

/** Binds an image-only message: a click on the image runs its action, a close button dismisses. */
public class AttivitaCardFactory extends BaseViewHolder {
  private ViewGroup container;
  private View root;
  private ImageView imageView;

  public AttivitaCardFactory(InAppMessage config, LayoutInflater inflater,
      ParticipantsAdapter message) {
    super(config, inflater, message);
  }

  @Override
  public ViewTreeObserver.OnGlobalLayoutListener createLayoutListener(
      Map<ActionKey, View.OnClickListener> actions, View.OnClickListener dismissListener) {
    container = (ViewGroup) inflater.inflate(R.layout.card_image, null);
    root = container.findViewById(R.id.card_root);
    imageView = container.findViewById(R.id.card_image);
    // With no visible text, the title becomes the description that accessibility services read for
    // the image.
    imageView.setContentDescription(message.getTitle());
    imageView.setOnClickListener(actions.get(message.getAction()));
    setButtonClickListener(container.findViewById(R.id.card_close), dismissListener);
    // Returns null, so no global layout listener is created.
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
