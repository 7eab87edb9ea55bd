// Stand-in for Hyphenate's conversation listener (com.hyphenate.EMConversationListener); the method's
// spelling is the SDK's own.
package com.hyphenate;

public interface EMConversationListener {

    void onCoversationUpdate();
}
