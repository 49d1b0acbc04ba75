/*
 * Single shared observer that forwards each update to every registered button in the order added,
 * so one notification refreshes them all.
 */
package core;

import java.util.ArrayList;

public class UpdateStatsButtonSet implements Observer {
  private ArrayList buttons;

  private static UpdateStatsButtonSet usbSet = new UpdateStatsButtonSet();

  private UpdateStatsButtonSet() {
    buttons = new ArrayList();
  }

  public static UpdateStatsButtonSet instance() {
    return usbSet;
  }

  public void addButton(UpdateStatsButton but) {
    buttons.add(but);
  }

  public void update() {
    for (int i = 0; i < buttons.size(); i++) {
      ((UpdateStatsButton)buttons.get(i)).update();
    }
  }
}
