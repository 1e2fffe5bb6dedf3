/*
 * Builds the start screen's options menu and decides which entries are shown. build first adds
 * every item through buildItems, then checks each one in isMenuItemEnabled against feature flags,
 * the connection config and the configured start-screen command list. Last, it hides a submenu
 * whose children are all hidden. mapMenu2Command links menu ids to the command names used in that
 * list.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.start;

import android.content.Context;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import de.dalvorio.mQuest.base.AppConfig;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.base.ui.StartScreenCmds;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.ui.management.MenuItemLink;
import de.dalvorio.mQuestSurvey.branding.ConnectionConfigManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StartMenu {

    /**
     * Ids for the submenu header items, kept apart from the R.id values of the leaf items so that
     * build can look the headers up with menu.findItem.
     */
    private static final int SUB_MENU_PROJECT_MANAGEMENT = 101;
    private static final int SUB_MENU_SETTINGS = 102;

    private static final int[] SUB_MENUS = {
        SUB_MENU_PROJECT_MANAGEMENT,
        SUB_MENU_SETTINGS
    };

    private static String i18n(String key){
        return I18NTexts.getI18NText(key);
    }
    /**
     * The order matters: child visibility must be settled before applySubMenuVisibility runs,
     * because that step reads the children's isVisible flags.
     */
    public static void build(Menu menu, Context context){

        List<MenuItem> menuItems = buildItems(menu, context);
        // The command set is read once and shared by every item check in the loop.
        Set<String> possibleCommands = getStartScreenCommands();

        for(MenuItem item : menuItems){

            boolean shouldBeVisible = isMenuItemEnabled(item, context, possibleCommands);
            item.setVisible(shouldBeVisible);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER); // Do not show in actionBar for small screens! There is definitely no room in the actionbar
        }

        for(int submenu : SUB_MENUS){
            applySubMenuVisibility(menu.findItem(submenu));
        }

    }

    /**
     * Returns only the leaf items, not the submenu header. Only the leaves are checked item by
     * item; the header's visibility comes from its children. The order argument places the entries
     * 0 to 6 in the top-level menu and 0 to 2 inside Project Management.
     */
    private static List<MenuItem> buildItems(Menu menu, Context context) {

        List<MenuItem> items = new ArrayList<>();

        // Project Management
        SubMenu projectManagement = menu.addSubMenu(1, SUB_MENU_PROJECT_MANAGEMENT, 0, i18n("START_SCREEN_PROJECT_MANGEMENT_COMMAND_LABEL"));
        items.add(projectManagement.add(Menu.NONE, R.id.pm_loadproject, 0, i18n("START_SCREEN_LOAD_PROJECTS_COMMAND_LABEL")));
        items.add(projectManagement.add(Menu.NONE, R.id.pm_deleteproject, 1, i18n("START_SCREEN_DELETE_PROJECTS_COMMAND_LABEL")));
        items.add(projectManagement.add(Menu.NONE, R.id.pm_deletekepttaskproject, 2, i18n("START_SCREEN_DELETE_KEPT_TASK_QUESTIONNAIRES")));

        //Data set history
        items.add(menu.add(Menu.NONE, R.id.opt_data_set_history, 1, i18n("DATA_SET_HISTORY")));

        // Settings
        items.add(menu.add(Menu.NONE, R.id.modern_settings, 2, i18n("START_SCREEN_OPTIONS_COMMAND_LABEL")));

        // Weblink
        items.add(menu.add(Menu.NONE, R.id.opt_url_link, 3, MenuItemLink.Companion.getInstance().label(context)));

        // About
        items.add(menu.add(Menu.NONE, R.id.mm_appinfo, 4, i18n("START_SCREEN_ABOUT_COMMAND_LABEL")));

        // Connection profile switching
        items.add(menu.add(Menu.NONE, R.id.opt_connection_profile_switch, 5, i18n(ConnectionConfigManager.getInstance(context).getConfig().switchConfigLabel)));

        // Logout OIDC
        items.add(menu.add(Menu.NONE, R.id.opt_logout_oidc, 6, i18n("SYNC_AUTHENTICATION_LOGOUT")));

        return items;
    }

    /**
     * Splits MQuestConfiguration.regCmds on semicolons, so "download;about" gives {"download",
     * "about"}. A null or empty value gives an empty set, and then every item that maps to a
     * command is hidden.
     */
    private static Set<String> getStartScreenCommands() {

        Set<String> startScreenCommands = new HashSet<>();
        if(TextUtils.isEmpty(MQuestConfiguration.regCmds)){
            return startScreenCommands;
        }

        startScreenCommands.addAll(Arrays.asList(MQuestConfiguration.regCmds.split(";")));
        return startScreenCommands;
    }

    /**
     * The four id checks run before any command lookup. So the kept-task delete item also needs
     * shouldQuestionnaireLoadedByTaskStayOnDevice. The web link, profile switch and history items
     * depend only on their own settings, not on the command list.
     */
    private static boolean isMenuItemEnabled(MenuItem menuItem, Context context, Set<String> possibleCommands){

        int menuId = menuItem.getItemId();

        if(menuId == R.id.pm_deletekepttaskproject && !MQuestConfiguration.shouldQuestionnaireLoadedByTaskStayOnDevice) {
            return false;
        }

        // The link is shown only if its label is non-empty. That is the same label buildItems used
        // as the item title.
        if(menuId == R.id.opt_url_link){

            return !TextUtils.isEmpty(MenuItemLink.Companion.getInstance().label(context));
        }

        if(menuId == R.id.opt_connection_profile_switch){
            return ConnectionConfigManager.getInstance(context).getConfig().canSwitchConfig;
        }

        if(menuId == R.id.opt_data_set_history){

            return AppConfig.showHistoryOnStartScreen();
        }

        // Ids with no command, such as the settings and OIDC logout items, return null here and
        // stay visible.
        String mappedCommand = mapMenu2Command(menuId);

        if(mappedCommand == null){
            return true;
        }

        // An item needs two things: StartScreenCmds must allow the command, and regCmds must list
        // it. For example "download" with regCmds "about" is hidden.
        if(!StartScreenCmds.Visibility.setup().forCommand(mappedCommand)){
            return false;
        }

        return possibleCommands.contains(mappedCommand);
    }

    /**
     * Can only hide the submenu entry, never show it again. A header already hidden stays hidden
     * even if a child is visible.
     */
    private static void applySubMenuVisibility(MenuItem subMenuItem) {

        if(subMenuItem == null){
            return;
        }

        SubMenu subMenu = subMenuItem.getSubMenu();
        if(subMenu == null){
            return;
        }

        boolean someItemIsVisible = false;
        for(int index = 0 ; index < subMenu.size() ; index++){

            someItemIsVisible |= subMenu.getItem(index).isVisible();
        }

        if(!someItemIsVisible){
            subMenuItem.setVisible(false);
        }

    }

    /**
     * Both delete items map to "deleteqning", so one registered command controls both.
     */
    private static String mapMenu2Command(int menuId){

        switch (menuId){
            case R.id.pm_loadproject:
                return "download";
            case R.id.pm_deleteproject:
            case R.id.pm_deletekepttaskproject:
                return "deleteqning";
            case R.id.mm_appinfo:
                return "about";
            case R.id.opt_url_link:
                return "web_link";
            case R.id.opt_connection_profile_switch:
                return "switch_profile";
            case R.id.opt_data_set_history:
                return "history";
        }

        return null;
    }
}
