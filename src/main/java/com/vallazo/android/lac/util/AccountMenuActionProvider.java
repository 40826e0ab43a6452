/*
 * Supplies a menu action with no custom view, whose submenu shows either a subscribe group or an
 * account group, decided afresh each time the submenu opens. It reads two flags from the
 * application object. With subscriptions off, both groups are hidden. Otherwise a logged-out user
 * sees only the subscribe group and a logged-in user only the account group.
 */
package com.vallazo.android.lac.util;

import android.content.Context;
import android.util.Log;
import android.view.SubMenu;
import android.view.View;

import androidx.core.view.ActionProvider;

import com.vallazo.android.lac.R;
import com.vallazo.android.lac.app.KatapyChannelApplication;

public class AccountMenuActionProvider extends ActionProvider
{
	public Context mContext;
    public static final String TAG = "AccountMenuActionProv";


    public AccountMenuActionProvider(Context context)
    {
        super(context);
        mContext = context;
    }
	
    @Override
    public View onCreateActionView()
    {
		// Returning null makes the host menu use a standard item, which opens the submenu because
		// hasSubMenu returns true.
		return(null);
    }

    @Override
    public boolean onPerformDefaultAction()
    {
        return super.onPerformDefaultAction();
    }

    @Override
    public boolean hasSubMenu()
    {
        return true;
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu)
    {
        Log.d(TAG, "onPrepareSubMenu");
        super.onPrepareSubMenu(subMenu);

		// The flags are read on every preparation, so a change in login state shows the next time
		// the menu opens.
		KatapyChannelApplication app = KatapyChannelApplication.getInstance(getContext());
		app.getUser();
		boolean subscriptionsEnabled = app.getSubscriptionsEnabled();
		boolean loggedIn = app.isLoggedIn();

		if (!subscriptionsEnabled)
        {
            subMenu.setGroupVisible(R.id.group_subscribe, false);
            subMenu.setGroupVisible(R.id.group_account, false);
        }
        else
        {
            if (!loggedIn)
            {
                subMenu.setGroupVisible(R.id.group_subscribe, true);
                subMenu.setGroupVisible(R.id.group_account, false);
            }
            else
            {
                subMenu.setGroupVisible(R.id.group_subscribe, false);
                subMenu.setGroupVisible(R.id.group_account, true);
            }
        }
    }
}
