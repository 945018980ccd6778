package messaging;

import com.bumptech.glide.RequestManager;

/** Loads message images through Glide's request manager. */
public class InAppFactory {
  public final RequestManager requestManager;

  InAppFactory(RequestManager requestManager) {
    this.requestManager = requestManager;
  }
}
