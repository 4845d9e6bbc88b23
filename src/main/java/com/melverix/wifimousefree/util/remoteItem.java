package com.melverix.wifimousefree.util;

/**
 * A computer reached over the relay: its account, its password, and its status from the relay's
 * query (1 online, anything else offline).
 */
public class remoteItem {
    private final String account;
    private String password = "";
    private int status;

    public remoteItem(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
