/*
 * Stand-in for com.lanlavio.mvp.UiElement (the lanlavio MVP library, not served by any registry): a view
 * (screen or dialog) that a presenter of type P drives.
 */
package com.lanlavio.mvp;

public interface UiElement<P extends Presenter> {
}
