package com.solsabex.framework.service.event;

import java.util.Comparator;

class EventChainServiceImpl$1 implements Comparator<Event> {

  @Override
  public int compare(Event o1, Event o2) {
    return this.compareByPriority(o1, o2);
  }

  public int compareByPriority(Event event1, Event event2) {
    // Descending priority: 5 against 2 gives -3, so 5 sorts first.
    return event2.getPriority() - event1.getPriority();
  }
}
