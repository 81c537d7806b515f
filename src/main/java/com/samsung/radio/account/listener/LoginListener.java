package com.samsung.radio.account.listener;

import com.samsung.radio.account.SamsungAccountManager;

/**
 * The account login listener under its package name; it is {@link SamsungAccountManager.LoginListener}.
 */
public interface LoginListener extends SamsungAccountManager.LoginListener {
}
