/*
 * Adjusts a Material bottom navigation bar through its first child, the menu view that holds one
 * item view per menu entry. One method turns off shifting by writing a private field through
 * reflection, then refreshes each item's checked state. The other method hides the item view that
 * matches a given id.
 */
package com.vallazo.android.lac.util;

import android.annotation.SuppressLint;
import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.lang.reflect.Field;

public class BottomNavigationViewHelper
{

    @SuppressLint("RestrictedApi")
    public static void removeShiftMode(BottomNavigationView view)
	{
		BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
		try
		{
			Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
			shiftingMode.setAccessible(true);
			// If the field does not exist in the library in use, the exceptions below are ignored
			// and the bar keeps its default behaviour.
			shiftingMode.setBoolean(menuView, false);
			shiftingMode.setAccessible(false);
			for (int i = 0; i < menuView.getChildCount(); i++)
			{
				BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
				//noinspection RestrictedApi
				item.setChecked(false);
				item.setChecked(item.getItemData().isChecked());
			}
		}
		catch (NoSuchFieldException ignored)
		{
		}
		catch (IllegalAccessException ignored)
		{
		}
	}

	public static void hideMenuIcon(int menuItemId, BottomNavigationView view)
	{
		BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
		for (int i = 0; i < menuView.getChildCount(); i++)
		{
			BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
			if(item.getId() == menuItemId)
			{
				// GONE takes the item out of layout as well as out of sight; every child with a
				// matching id is hidden this way.
				item.setVisibility(View.GONE);
				item.removeAllViews();
			}
		}
    }
}
