/*
 * Shows a promoted app in a non-cancelable dialog built from a PromoApp's title, description and
 * optional image, then reports the user's choice. The constructor builds the dialog and wires both
 * buttons, so show() only has to display it; each button dismisses the dialog first and then calls
 * the listener, which may be null.
 */
package com.talbeto.bfffriendshiptest;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class PromoDialog {

  AlertDialog dialog;
  private final View contentView;

  public interface PromoListener {
    void close();
    void onDownload(String packageName);
  }

  public PromoDialog(Activity activity, final AutoPromoManager.PromoApp promo, final PromoListener listener) {
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
    dialogBuilder.setCancelable(false);

    LayoutInflater inflater = activity.getLayoutInflater();

    contentView = inflater.inflate(R.layout.contentdialog_autopromote, null);

    dialogBuilder.setView(contentView);
    dialog = dialogBuilder.create();

    ((TextView)contentView.findViewById(R.id.lblTitolo)).setText(promo.title);
    ((TextView)contentView.findViewById(R.id.lblDescrizione)).setText(promo.description);
    ImageView ivImage = contentView.findViewById(R.id.imgAdvert);

    // With no image the view keeps its layout size and gets no bitmap.
    if(promo.image != null) {
      // Adatta l'immagine mantenendo le proporzioni entro le dimensioni della view
      float imageRatioY = ((float) promo.image.getHeight()) / ((float) promo.image.getWidth());
      float maxWidth = ivImage.getLayoutParams().width;
      float maxHeight = ivImage.getLayoutParams().height;

      // The view's layout width and height act as the bounding box. Example: a 300x200 box and a
      // 600x800 image give ratio 1.333 and height 400. That exceeds 200, so height becomes 200 and
      // width 150, keeping the 3:4 shape.
      ivImage.getLayoutParams().height = (int) (maxWidth * imageRatioY);

      if (ivImage.getLayoutParams().height > maxHeight) {
        ivImage.getLayoutParams().height = (int) (maxHeight);
        ivImage.getLayoutParams().width = (int) (maxHeight / imageRatioY);
      }

      ivImage.setImageBitmap(promo.image);
    }

    Button bttnNo = contentView.findViewById(R.id.bttnNo);
    bttnNo.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dialog.dismiss();
        if(listener != null) {
          listener.close();
        }
      }
    });

    Button bttnDownload = contentView.findViewById(R.id.bttnDownload);
    bttnDownload.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dialog.dismiss();
        if(listener != null) {
          // Only the package name is handed over; the dialog itself opens nothing.
          listener.onDownload(promo.packageName);
        }
      }
    });
  }

  public void show() {
    dialog.show();
  }
}
