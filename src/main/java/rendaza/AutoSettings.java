package rendaza;

/**
 * The auto tool's two switches, set by AutoReplyToggle and AutoHelpToggle; BuildMainMenu reads them
 * to offer the opposite toggle.
 */
final class AutoSettings {
   public static boolean autoReply = false;
   public static boolean autoHelp = false;
}
