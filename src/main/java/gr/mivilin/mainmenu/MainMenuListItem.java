/*
 * Holds one drawer row: an option code plus the icon and title string resource the constructor
 * picks for it, reading configuration flags for the customers and messages rows. Icons come either
 * from a drawable resource or from a named font icon turned into a two-state drawable.
 */
package gr.mivilin.mainmenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import androidx.core.content.ContextCompat;

import com.mikepenz.iconics.IconicsDrawable;

import gr.mivilin.configuration.Configuration;
import gr.mivilin.dashboard.NavigationUtils.OptionsCode;
import gr.mivilin.merchandize.R;

/**
 * An item of the main menu drawer: its option code, title and icon.
 */
public class MainMenuListItem {
    private int imgViewId;
    Drawable menuItemDrawable;
    private int titleId;
    private OptionsCode code;
    Context context;
    /**
     * A fresh Configuration per item; only the customers and messages branches read it.
     */
    private final Configuration mConfiguration = Configuration.newInstance();

    /**
     * context is stored before the branch because both setDrawable variants use it. A code matched
     * by no branch leaves the drawable null and titleId 0. Field service 1 turns the customers row
     * into a service-calls row, and push notifications select the alternate messages title.
     */
    public MainMenuListItem(OptionsCode code, Context context) {

        this.code = code;
        this.context = context;

        if (code == OptionsCode.TNT_MASSPICKUP) {
            setDrawable(R.drawable.visitactions_sales);
            titleId = R.string.TnTMassPickup;
        } else if (code == OptionsCode.TNT_DELIVERIES) {
            setDrawable(R.drawable.mainmenu_xvan_selector_light_theme);
            titleId = R.string.TnTDeliveries;
        } else if (code == OptionsCode.TNT_RECEIPT) {
            setDrawable(R.drawable.collection_icon);
            titleId = R.string.TnTReceipt;
        } else if (code == OptionsCode.START_DAY) {
            setDrawable(R.drawable.mainmenu_startday_selector);
            titleId = R.string.StartDayScreenLabel;
        } else if (code == OptionsCode.CUSTOMERS) {

            if ( mConfiguration.getFieldService() == 1)
            {
                setDrawable(R.drawable.mainmenu_fieldservice_selector_light);
                titleId = R.string.MainMenuServiceCallsBtnText;
            }
            else {
                setDrawable("faw_users");
                titleId = R.string.MainMenuCustomerBtnText;
            }
        } else if (code == OptionsCode.MESSAGES) {
            setDrawable(R.drawable.mainmenu_messages_selector_light_theme);
            if (mConfiguration.isPushNotifications())
                titleId = R.string.MainMenuFirebaseMessagesBtnText;
            else
                titleId = R.string.MainMenuMessagesBtnText;

        } else if (code == OptionsCode.END_DAY) {
            setDrawable(R.drawable.mainmenu_endday_unselected);
            titleId = R.string.EndDayScreenLabel;
        } else if (code == OptionsCode.SYNC) {
            setDrawable(R.drawable.mainmenu_sync_selector_light_theme);
            titleId = R.string.MainMenuSynchronizeBtnText;
        } else if (code == OptionsCode.LOG_OUT) {
            setDrawable(R.drawable.mainmenu_logout_selector_light_theme);
            titleId = R.string.MainMenuLogOut;
        } else if (code == OptionsCode.XVAN) {
            setDrawable(R.drawable.mainmenu_xvan_selector_light_theme);
            titleId = R.string.XVANMainMenuTitle;
        } else if (code == OptionsCode.AGENDA) {
            setDrawable(R.drawable.mainmenu_agenda_selector_light);
            titleId = R.string.MainMenuAgendaBtnText;
        } else if (code == OptionsCode.ABOUT) {
            setDrawable("faw_info");
            titleId = R.string.MainMenuAbout;
        } else if (code == OptionsCode.INTERCOM) {
            setDrawable("faw_comments_o");
            titleId = R.string.MainMenuHelpAndSupport;
        } else if (code == OptionsCode.PROFILE) {
            setDrawable("faw_user");
            titleId = R.string.MainMenuProfile;
        } else if (code == OptionsCode.REPORTS) {
            setDrawable("faw_bar_chart");
            titleId = R.string.MainMenuReportsBtnText;
        }


    }

    /**
     * Loads the resource through ContextCompat with the stored context, replacing any earlier
     * drawable.
     */
    public void setDrawable(int resId) {
        this.menuItemDrawable = ContextCompat.getDrawable(context, resId);
    }


    public Drawable getDrawable() {
        return menuItemDrawable;
    }

    /**
     * Builds a StateListDrawable of two 48dp font icons with 5dp padding, a lighter color while
     * pressed and a darker one otherwise. The empty state set is added last because a
     * StateListDrawable uses the first matching entry and an empty set matches every state.
     */
    public void setDrawable(String icon) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed},
                new IconicsDrawable(context.getApplicationContext(), icon).sizeDp(48).color(Color.parseColor("#5ba7e5")).paddingDp(5));
        states.addState(new int[]{},
                new IconicsDrawable(context.getApplicationContext(), icon).sizeDp(48).color(Color.parseColor("#0A4879")).paddingDp(5));
        this.menuItemDrawable = states;
    }

    /**
     * Returns 0 when the constructor matched no branch and setTitle was never called.
     */
    public int getTitleResourceId() {
        return titleId;
    }

    public void setTitle(int titleId) {
        this.titleId = titleId;
    }


    /**
     * The constructor never sets this, so it stays 0 unless setImgViewId is called.
     */
    public int getImgViewId() {
        return imgViewId;
    }

    public void setImgViewId(int ImgViewId) {
        this.imgViewId = ImgViewId;
    }

    public OptionsCode getCode() {
        return code;
    }

    /**
     * Changes only the code; the icon and title chosen for the old code stay as they were.
     */
    public void setCode(OptionsCode code) {
        this.code = code;
    }
}
