/*
 * Base for a named, prioritised unit of work that the chain service finds by name, attaches a
 * next-listener to, and then runs through execute.
 */
package com.solsabex.framework.service.event;

public abstract class Event {

  //事件执行时设置的后续监听接口
  interface NextListener {
  }


  /**
   * The chain sets this just before it calls execute.
   */
  private NextListener nextListener;

  /**
   * 事件名字，用于在事件中查找事件.如果如果不需要查找事件，可以缺省该字段
   */
  protected String getName() {
    return this.name;
  }

  /**事件名字，取出事件时按该值匹配*/
  private String name;

  protected int getPriority(){
    return this.priority;
  }

  /**该事件的优先级，值越大，级别越高*/
  private int priority;

  /**事件处理功能写在该函数中*/
  protected abstract void execute();

  /*设置事件的后续监听接口*/
  public void setNextListener(NextListener c){
    this.nextListener = c;
  }

}
