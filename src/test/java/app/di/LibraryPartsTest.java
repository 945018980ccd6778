/*
 * Checks the dependency wiring and library parts: AppComponentImpl builds a display controller
 * whose fields are the very objects passed through an AppModule and an AppComponentDependencies,
 * and both component builders refuse to build when an input is missing. The card binders from
 * ExpComponentImpl must show the module's message text and colours and route clicks to the given
 * action and dismiss listeners. Last, SpscQueue must keep first-in first-out order, round a
 * capacity of 3 up to 4 and reject nulls.
 */
package app.di;

import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talbeto.bfffriendshiptest.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Provider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.card.BannerView;
import app.card.BaseViewHolder;
import app.card.CardRenderer;
import app.card.DiarioCardFactory;
import display.DisplayController;
import display.InAppMessage;
import messaging.Analytics;
import messaging.MessageDisplay;
import model.ActionKey;
import model.ButtonInfo;
import model.ParticipantsAdapter;
import modules.AppModule;
import modules.ExpModule;
import storage.DataStore;
import util.spsc.SpscQueue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LibraryPartsTest {
  private final Application app = RuntimeEnvironment.getApplication();

  /**
   * Anonymous dependencies that return exactly the given objects, so identity can be checked on
   * the built controller.
   */
  private AppComponentDependencies deps(Map<String, Provider<InAppMessage>> map,
      MessageDisplay display, Analytics analytics) {
    return new AppComponentDependencies() {
      public Map<String, Provider<InAppMessage>> getBindingsMap() { return map; }
      public MessageDisplay getDisplayFactory() { return display; }
      public Application getApplication() { return app; }
      public Analytics getAnalyticsFactory() { return analytics; }
    };
  }

  @Test
  public void displayerIsWiredFromModuleAndDependencies() {
    DataStore store = new DataStore();
    Map<String, Provider<InAppMessage>> map = Collections.singletonMap("card", InAppMessage::new);
    MessageDisplay display = new MessageDisplay();
    Analytics analytics = new Analytics();
    DisplayController d = AppComponentImpl.builder().appModule(new AppModule(store))
        .appComponent(deps(map, display, analytics)).build().displayer();
    // assertSame shows each field holds the instance passed in, not a copy.
    assertSame(store, d.store);
    assertSame(map, d.layouts);
    assertNotNull(d.imageLoader.requestManager);
    // The impression and dismiss timers are two separate instances.
    assertNotSame(d.impressionTimer, d.dismissTimer);
    assertSame(display, d.window);
    assertSame(app, d.application);
    assertSame(analytics, d.analytics);
    assertNotNull(d.animator);
  }

  @Test
  public void buildFailsWithoutModuleOrDependencies() {
    // A missing module, missing dependencies or an empty ExpComponent builder each throw at build
    // time.
    assertThrows(IllegalStateException.class, () -> AppComponentImpl.builder()
        .appComponent(deps(new HashMap<>(), new MessageDisplay(), new Analytics())).build());
    assertThrows(IllegalStateException.class,
        () -> AppComponentImpl.builder().appModule(new AppModule(new DataStore())).build());
    assertThrows(IllegalStateException.class, () -> ExpComponentImpl.builder().build());
  }

  @Test
  public void expComponentBindersBindMessageAndListeners() {
    // The second argument is the button's text colour, as the white text check below shows.
    ActionKey go = new ActionKey(new ButtonInfo("Go", "#FFFFFF", "#2E7D32"));
    ActionKey later = new ActionKey(new ButtonInfo("Later", "#000000", "#66BB6A"));
    // "#123456" becomes the banner background, and the null slot leaves the banner's image view
    // gone.
    ParticipantsAdapter message = new ParticipantsAdapter("Hi", "Body", "#123456", null, go, later);
    InAppMessage config = new InAppMessage();
    ExpComponent c = ExpComponentImpl.builder()
        .expModule(new ExpModule(config, LayoutInflater.from(app), message)).build();
    List<String> clicks = new ArrayList<>();
    Map<ActionKey, View.OnClickListener> actions = new HashMap<>();
    actions.put(go, v -> clicks.add("go"));
    actions.put(later, v -> clicks.add("later"));
    View.OnClickListener dismiss = v -> clicks.add("dismiss");

    BannerView banner = c.bannerView();
    banner.createLayoutListener(actions, dismiss);
    assertEquals("Hi", text(banner, R.id.card_title));
    assertEquals(Color.parseColor("#123456"),
        ((ColorDrawable) banner.getRootView().getBackground()).getColor());
    assertEquals(View.GONE, banner.getImageView().getVisibility());
    // A click on the banner root fires the go action, its own click listener the dismiss.
    banner.getRootView().performClick();
    banner.getClickListener().onClick(null);

    CardRenderer modal = c.cardRenderer();
    modal.createLayoutListener(actions, dismiss);
    Button button = modal.getContainer().findViewById(R.id.card_button);
    assertEquals("Go", button.getText().toString());
    assertEquals(Color.WHITE, button.getCurrentTextColor());
    button.performClick();
    modal.getContainer().findViewById(R.id.card_close).performClick();

    // On the image card the image fires go and the close view fires dismiss.
    BaseViewHolder image = c.attivitaCardFactory();
    image.createLayoutListener(actions, dismiss);
    image.getImageView().performClick();
    image.getContainer().findViewById(R.id.card_close).performClick();

    DiarioCardFactory card = c.diarioCardFactory();
    card.createLayoutListener(actions, dismiss);
    assertEquals("Body", text(card, R.id.card_body));
    // The second button fires the later action.
    card.getContainer().findViewById(R.id.card_button2).performClick();
    assertSame(config, card.getModel());
    // One entry per click above, in click order: three go and dismiss pairs, then later.
    assertEquals(Arrays.asList("go", "dismiss", "go", "dismiss", "go", "dismiss", "later"), clicks);
  }

  private static String text(BaseViewHolder holder, int id) {
    return ((TextView) holder.getContainer().findViewById(id)).getText().toString();
  }

  @Test
  public void spscQueueKeepsOrderUpToRoundedCapacity() {
    // Asked for 3, the queue holds 4: four offers succeed and the fifth is refused.
    SpscQueue<Integer> q = new SpscQueue<>(3);
    for (int i = 0; i < 4; i++) {
      assertTrue(q.offer(i));
    }
    assertFalse(q.offer(4));
    assertEquals(Integer.valueOf(0), q.poll());
    assertEquals(Integer.valueOf(1), q.poll());
    // Two polls free room, so the next offer succeeds.
    assertTrue(q.offer(5));
    // Null elements are rejected with an exception instead of being stored.
    assertThrows(NullPointerException.class, () -> q.offer(null));
    q.clear();
    assertTrue(q.isEmpty());
    assertNull(q.poll());
  }
}
