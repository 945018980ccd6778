/*
 * Binds a message as a banner whose whole root view runs the message's action when clicked. It
 * sets the title, body and background colour, and hides the image when there is no image URL. It
 * keeps the dismiss listener for getClickListener and reports itself as dismissible. All views and
 * the stored listener stay null until createLayoutListener runs.
 */
package app.card;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbeto.bfffriendshiptest.R;

import java.util.Map;

import display.InAppMessage;
import model.ActionKey;
import model.ParticipantsAdapter;

/** Binds a message as a banner; a click on it runs the message's action. */
public class BannerView extends BaseViewHolder {
  private ViewGroup container;
  private View root;
  private ImageView imageView;
  private View.OnClickListener dismissListener;

  public BannerView(InAppMessage config, LayoutInflater inflater, ParticipantsAdapter message) {
    super(config, inflater, message);
  }

  @Override
  public ViewTreeObserver.OnGlobalLayoutListener createLayoutListener(
      Map<ActionKey, View.OnClickListener> actions, View.OnClickListener dismissListener) {
    container = (ViewGroup) inflater.inflate(R.layout.card_banner, null);
    root = container.findViewById(R.id.card_root);
    imageView = container.findViewById(R.id.card_image);
    ((TextView) container.findViewById(R.id.card_title)).setText(message.getTitle());
    ((TextView) container.findViewById(R.id.card_body)).setText(message.getBody());
    setViewBackgroundColor(root, message.getBackgroundColor());
    // Only a null URL hides the image; an empty string still shows it.
    imageView.setVisibility(message.getImageUrl() == null ? View.GONE : View.VISIBLE);
    root.setOnClickListener(actions.get(message.getAction()));
    // No view here receives this listener, and getClickListener returns null before
    // createLayoutListener runs.
    this.dismissListener = dismissListener;
    return null;
  }

  @Override
  public View.OnClickListener getClickListener() {
    return dismissListener;
  }

  @Override
  public boolean isDismissible() {
    return true;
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
