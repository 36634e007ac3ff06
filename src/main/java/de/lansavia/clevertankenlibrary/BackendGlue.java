/*
 * Callback interface through which backend code reaches the host UI. It covers loading indicators,
 * alert dialogs and toasts, login results, featured apps, cancellation messages and start info.
 * Every method is abstract, so an implementation decides what each notification does.
 */
package de.lansavia.clevertankenlibrary;

import de.lansavia.clevertankenlibrary.backend.BackendCaller;
import de.lansavia.clevertankenlibrary.models.AlertNotification;
import de.lansavia.clevertankenlibrary.models.featured.FeaturedApp;

import java.util.List;

public interface BackendGlue {
    public void showLoginLoadingIndicator(boolean show);
    public void setBackendCallInProgress (boolean inProgress);
    public void notifyLoginResult(BackendCaller.LoginResponse loginResponse);
    public void dismissLoadingIndicator();
    public void dismissLoadingIndicatorMap();
    public void showAlertDialog(String title, String message);
    public void activateLoginButton();
    public void makeToastNotification(String message);
    public void notifyFeaturedApps(List<FeaturedApp> featuredApps);
    public void notifyBackendCallCanceled(String message);
    /**
     * The boolean result is left to the implementation; the interface itself gives it no meaning.
     */
    public boolean removeCallback(BackendCaller.Callback callback);
    public void showLoadingIndicator();
    public void notifyStartInfo(final AlertNotification alertNotification);
}
