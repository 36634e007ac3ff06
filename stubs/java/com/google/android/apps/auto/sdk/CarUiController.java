/*
 * Stand-in for com.google.android.apps.auto.sdk.CarUiController of the Android Auto SDK, which no
 * registry serves. Only what this project calls: the host's status bar and menu of one CarActivity.
 */
package com.google.android.apps.auto.sdk;

public class CarUiController {

    private final StatusBarController mStatusBarController = new StatusBarController();
    private final MenuController mMenuController = new MenuController();

    CarUiController() {
    }

    public StatusBarController getStatusBarController() {
        return mStatusBarController;
    }

    public MenuController getMenuController() {
        return mMenuController;
    }
}
