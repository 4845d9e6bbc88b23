/*
 * Lets components sharing this ViewModel pass along a latest string: sendMessage sets it from the
 * main thread, and getMessage exposes it read-only to observers.
 */
package com.melverix.wifimousefree.util;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class SharedViewModel extends ViewModel {

    private final MutableLiveData<String> messageData = new MutableLiveData<>();

    public void sendMessage(String message) {
        messageData.setValue(message);
    }

    public LiveData<String> getMessage() {
        return messageData;
    }
}
