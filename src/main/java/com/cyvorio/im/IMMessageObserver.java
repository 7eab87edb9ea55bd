/*
 * Fans IM events out to the registered IMMessageListener objects. Each notify method posts a
 * single Runnable through UiThreadHandler, and that Runnable calls the matching callback on every
 * listener in registration order. Callers on any thread can therefore notify, while listeners
 * always run on the UI thread. The listener list is a plain ArrayList that add and remove change
 * directly, but it is only read when a posted Runnable runs.
 */
package com.cyvorio.im;

import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.im.immessage.IMUIMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * IM消息观察者
 */
public class IMMessageObserver {

    /**
     * The order of this list is the order of the callbacks. Nothing prevents duplicates, so a
     * listener added twice is called twice per event.
     */
    private List<IMMessageListener> listeners;

    public IMMessageObserver() {
        listeners = new ArrayList<>();
    }

    /**
     * 添加消息监听器
     */
    public void addListener(IMMessageListener listener) {
        // The listener is added without a duplicate check; it receives only events whose Runnable
        // runs after this call, including events notified earlier but not yet run.
        listeners.add(listener);
    }

    /**
     * 删除消息监听器
     */
    public void removeListener(IMMessageListener listener) {
        // List.remove drops only the first matching entry, and removing a listener that is absent
        // has no effect.
        listeners.remove(listener);
    }

    /**
     * 通知消息观察者，某一条消息开始发送
     */
    public void notifyMessageSending(final IMUIMessage message) {
        // The senders call this when a send starts, before any compression or upload; it calls
        // onMessageSending on each listener.
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // The loop reads listeners.size() on every pass, so it sees the list as it stands
                // when the Runnable runs, not when notify was called.
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onMessageSending(message);
                }
            }
        });
    }

    /**
     * 通知消息观察者，发送进度有变化
     */
    public void notifyMessageProgress(final IMUIMessage message, final int progress) {
        // The progress value is passed to listeners unchanged and is not checked against any
        // range.
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onMessageProgress(message, progress);
                }
            }
        });
    }

    /**
     * 通知消息观察者，某一条消息已发送成功
     */
    public void notifyMessageSent(final IMUIMessage message) {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onMessageSent(message);
                }
            }
        });
    }

    /**
     * 通知消息观察者，某一条消息发送出错
     */
    public void notifyMessageFailed(final IMUIMessage message, final String error) {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onMessageFailed(message, error);
                }
            }
        });
    }

    /**
     * 通知消息观察者，同时收到了多条消息
     */
    public void notifyMessagesReceived(final List<IMUIMessage> messages) {
        // The whole batch is delivered in one posted Runnable. For messages A and B with listeners
        // L1 and L2, the calls run as L1(A), L2(A), L1(B), L2(B). The same list object is iterated
        // later, so the caller must not change it after this call.
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < messages.size(); i++) {
                    IMUIMessage message = messages.get(i);
                    for (int j = 0; j < listeners.size(); j++) {
                        listeners.get(j).onMessageReceived(message);
                    }
                }
            }
        });
    }


    /**
     * 通知消息观察者，刷新消息列表
     */
    public void notifyRefresh() {
        // Like the other no-argument notifications, this only signals listeners to redo their own
        // work; it carries no data.
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onRefresh();
                }
            }
        });
    }

    /**
     * 通知消息观察者，收到了消息的已读回执
     */
    public void notifyMessagesRead(final List<IMUIMessage> messages) {
        // Same order as notifyMessagesReceived: read messages are the outer loop, listeners the
        // inner.
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < messages.size(); i++) {
                    IMUIMessage message = messages.get(i);
                    for (int j = 0; j < listeners.size(); j++) {
                        listeners.get(j).onMessageRead(message);
                    }
                }
            }
        });
    }

	/**
	 * 通知消息观察者，消息列表数据加载结束
	 */
	public void notifyLoadFinished() {
		// Signals that loading of the message list has finished.
		UiThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < listeners.size(); i++) {
					listeners.get(i).onLoadFinished();
				}
			}
		});
	}

    public void notifyStateChanged() {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onStateChanged();
                }
            }
        });
    }

    public void notifyDataChanged() {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onDataChanged();
                }
            }
        });
    }

    /**
     * 通知消息观察者，透传指令进来了
     */
    public void notifyCommand(final String action) {
        // The action string is passed through as received, and each listener decides what it
        // means.
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onCommand(action);
                }
            }
        });
    }

    /**
     * 通知消息观察者，会话草稿已更改
     */
    public void notifyDraftChanged() {
        // Carries no conversation, so listeners must re-read drafts themselves.
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onDraftChanged();
                }
            }
        });
    }

    /**
     * Delivers one changed message to every listener's onMessageUpdated.
     */
    public void notifyMessageUpdated(final IMUIMessage message) {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onMessageUpdated(message);
                }
            }
        });
    }
}
