package com.valralin.bxt;

/**
 * App-wide settings: the client version sent to the server, the server setting and the side menu.
 */
public class BXTConfig {

    private static final String VERSION = "1.0.0";

    /**
     * The server setting: when the system property "bxt.server" holds an address such as
     * http://127.0.0.1:8080, it takes the place of the scheme and host of every host literal.
     */
    public static final String SERVER_PROPERTY = "bxt.server";

    public static String getVersion() {
        return VERSION;
    }

    /**
     * Returns the given URL, or the same path on the configured server when the setting is on.
     */
    public static String url(String literal) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.length() == 0) {
            return literal;
        }
        return literal.replaceFirst("^https?://[^/]+", server);
    }

    /**
     * The side-menu entries. The position picks the fragment in MainActivity.attacheSideFragment,
     * the page is handed to it as "index".
     */
    public enum SideMenu {
        COLLECTION(0, R.drawable.icon_sidemenu_collection, R.string.sidemenu_collection, false, false),
        WISHLIST(1, R.drawable.icon_sidemenu_wishlist, R.string.sidemenu_wishlist, false, false),
        CHERISHEDMSG(2, R.drawable.icon_sidemenu_cherishedmsg, R.string.sidemenu_cherishedmsg, false, false),
        KEYWORDHISTORY(3, R.drawable.icon_sidemenu_keywordhistory, R.string.sidemenu_keywordhistory, true, false),
        REPORTREPOSITORY(4, R.drawable.icon_sidemenu_reportrepository, R.string.sidemenu_reportrepository, false, false),
        STORE(5, R.drawable.icon_sidemenu_store, R.string.sidemenu_store, false, false),
        TOOLBOX(6, R.drawable.icon_sidemenu_toolbox, R.string.sidemenu_toolbox, false, false),
        PREFERENCE(7, R.drawable.icon_sidemenu_preference, R.string.sidemenu_preference, false, false),
        CALENDAR(8, R.drawable.icon_sidemenu_calendar, R.string.sidemenu_calendar, false, true),
        MIGRATION(9, R.drawable.icon_sidemenu_migration, R.string.sidemenu_migration, false, false),
        EMPTY(-1, android.R.color.transparent, R.string.sidemenu_empty, false, false);

        private final int position;
        private final int icon;
        private final int nameStrRscId;
        private final boolean sharable;
        private final boolean searchable;

        SideMenu(int position, int icon, int nameStrRscId, boolean sharable, boolean searchable) {
            this.position = position;
            this.icon = icon;
            this.nameStrRscId = nameStrRscId;
            this.sharable = sharable;
            this.searchable = searchable;
        }

        public int getPosition() {
            return position;
        }

        public int getPage() {
            return 0;
        }

        public int getIcon() {
            return icon;
        }

        public int getNameStrRscId() {
            return nameStrRscId;
        }

        public boolean isSharable() {
            return sharable;
        }

        public boolean isSearchable() {
            return searchable;
        }
    }
}
