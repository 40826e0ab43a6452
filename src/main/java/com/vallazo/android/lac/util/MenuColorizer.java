/*
 * Tints the icon of each top-level menu item in one colour and each item of its submenu in
 * another; deeper submenus are not visited.
 */
package com.vallazo.android.lac.util;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Tints the icons of a menu's items, and of their submenus' items.
 */
public class MenuColorizer {

    public static void colorIcons(Activity activity, Menu menu, int iconColor, int submenuIconColor) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            colorIcon(item, iconColor);
            if (item.hasSubMenu()) {
                Menu subMenu = item.getSubMenu();
                for (int j = 0; j < subMenu.size(); j++) {
                    colorIcon(subMenu.getItem(j), submenuIconColor);
                }
            }
        }
    }

    private static void colorIcon(MenuItem item, int color) {
        Drawable icon = item.getIcon();
        if (icon != null) {
            // mutate gives this icon its own state, so the tint does not spread to other uses of
            // the same drawable; SRC_ATOP keeps transparent pixels clear.
            icon.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }
}
