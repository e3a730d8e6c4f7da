/*
 * Login screen; its body adds nothing to the base activity.
 */
package com.mirario.superapp.ui.activity;

import com.mirario.superapp.WXBaseActivity;

public class LoginActivity extends WXBaseActivity {
}
