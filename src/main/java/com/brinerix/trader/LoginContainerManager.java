package com.brinerix.trader;

/**
 * Holds the push device token that registration hands over at process start.
 */
public final class LoginContainerManager {

    private static final LoginContainerManager instance = new LoginContainerManager();

    public static LoginContainerManager getInstance() {
        return instance;
    }

    private String device_token;

    private LoginContainerManager() {
    }

    public void setDevice_token(String device_token) {
        this.device_token = device_token;
    }
}
