/*
 * Publishes UI messages through LiveData: sendMessage wraps a type and two parameters in a
 * UiMessage, and observers of getMessageEvent receive the latest value. setValue must run on the
 * main thread.
 */
package com.melverix.wifimousefree.util;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class startShareModel extends ViewModel {
    private final MutableLiveData<UiMessage> messageEvent = new MutableLiveData<>();

    public LiveData<UiMessage> getMessageEvent() {
        return this.messageEvent;
    }

    public void sendMessage(String type, String param1, String param2) {
        this.messageEvent.setValue(new UiMessage(type, param1, param2));
    }
}
