package app.billing;

public class LicenseManager {

    /**
     * @return True while a licence is active: an activation time is stored
     *         for a price group of the list.
     */
    public static boolean checkLimit() {
        ProductCatalog pg = Launcher.sms == null ? null : Launcher.sms.findPayableGroup();
        for (int i = 0; pg != null && i < pg.items.length; i++) {
            if (Launcher.get(Launcher.timeKey(i)) != null)
                return true;
        }
        return false;
    }
}
