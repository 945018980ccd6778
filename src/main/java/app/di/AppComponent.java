/*
 * Gives callers the assembled DisplayController through its single accessor.
 */
package app.di;

import display.DisplayController;

public interface AppComponent {
  DisplayController displayer();
}
