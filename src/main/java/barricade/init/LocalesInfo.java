/*
 * Collects the locales offered for selection as display strings paired with Locale objects, and
 * remembers which one is selected. The two vectors are filled together by addLocale, so one index
 * addresses the same entry in both arrays returned by the getters.
 */
package barricade.init;

import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

public class LocalesInfo {
    /**
     * Parallel to locales: entry i of each vector belongs to the same locale, and nothing here
     * adds to or removes from only one of them.
     */
    private Vector localeStrings = null;
    private Vector locales = null;
    /**
     * -1 means no locale has been selected; the setter does not check the value against the number
     * of entries.
     */
    private int selectedLocaleIndex = -1;

    public LocalesInfo() {
        this.localeStrings = new Vector();
        this.locales = new Vector();
    }

    public String[] getLocaleStrings() {
        String[] localeStringsArray = new String[localeStrings.size()];

        return (String[]) this.localeStrings.toArray(localeStringsArray);
    }

    public Locale[] getLocales() {
        Locale[] localesArray = new Locale[locales.size()];

        return (Locale[]) this.locales.toArray(localesArray);
    }

    public void addLocale(String localeString, Locale locale) {
        this.localeStrings.add(localeString);
        this.locales.add(locale);
    }

    public int getSelectedLocaleIndex() {
        return this.selectedLocaleIndex;
    }

    public void setSelectedLocaleIndex(int selectedLocaleIndex) {
        this.selectedLocaleIndex = selectedLocaleIndex;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();

        Enumeration localeStringsEnumeration = localeStrings.elements();
        Enumeration localesEnumeration = locales.elements();
        int index = 0;

        // Only the string enumeration is tested, which works because both vectors always have the
        // same size; two entries print as "0: ..." and "1: ...".
        while (localeStringsEnumeration.hasMoreElements()) {
            sb.append(index + ": " +
                localeStringsEnumeration.nextElement() +
                " - " + localesEnumeration.nextElement() +
                "\n");

            index++;
        }

        sb.append("selectedLocaleIndex: " + selectedLocaleIndex + "\n");

        return sb.toString();
    }
}
