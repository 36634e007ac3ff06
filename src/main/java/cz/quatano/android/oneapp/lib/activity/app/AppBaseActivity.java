package cz.quatano.android.oneapp.lib.activity.app;

import cz.quatano.android.oneapp.lib.activity.BaseActivity;

/**
 * Base {@link android.app.Activity} of the app mode (phone UI): drawer, wizard, login and the
 * activities of addons shown in app mode. They run with the application theme, unlike the car
 * activities, which set their own.
 */
public abstract class AppBaseActivity extends BaseActivity
{
}
