/*
 * Holds events in insertion order and hands out at most one of them. The first event taken is
 * removed, given a next-listener, executed and returned, and every later call returns null.
 */
package com.solsabex.framework.service.event;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 事件链
 */
public class EventChainServiceImpl implements EventChainService {

  private List<Event> events = new ArrayList<Event>();

  /**事件链是否已触发，触发后不再取出事件*/
  private boolean fired = false;

  @Override
  public Event takeEvent(String name) {
    if (fired) {
      return null;
    }
    for (int i = 0; i < events.size(); ++i) {
      Event event = events.get(i);
      // A null or empty name matches the first event in the list, whatever its name.
      if (TextUtils.isEmpty(name) || TextUtils.equals(event.getName(), name)) {
        events.remove(event);
        event.setNextListener(new Event.NextListener() {
        });
        fired = true;
        event.execute();
        return event;
      }
    }
    return null;
  }

  static class PriorityComparator implements Comparator<Event> {

    @Override
    public int compare(Event o1, Event o2) {
      return this.compareByPriority(o1, o2);
    }

    public int compareByPriority(Event event1, Event event2) {
      // Sorts higher priority first: for priorities 5 and 2 this gives 2 - 5 = -3, so the
      // priority-5 event comes first.
      return event2.getPriority() - event1.getPriority();
    }
  }
}
