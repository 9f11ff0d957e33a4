/*
 * Decides whether the web service version kept in the preferences is newer than a given version.
 * Both strings are read as major.feature.year.monthday. The fields are compared in that order, and
 * the first field that differs decides the result.
 */
package gr.mivilin.temp.webservice.version;

import gr.mivilin.merchandizeManagers.SharedPreferencesManager;

public class WebServiceVersionComparator {

    public static boolean currentIsNewerThan(String previousVersion)  {

        boolean serverIsNewer = false;

        String mobileVersion = SharedPreferencesManager.getInstance().getWebServiceVersion();

        // The stored version must have a four-digit year and a three- or four-digit month-day
        // part; anything else returns false without parsing.
        if (!mobileVersion.matches("\\d+\\.\\d+\\.\\d{4}\\.\\d{3,4}"))
            return false;

        String [] versionArray = mobileVersion.split("\\.");

        int mobileMajor = Integer.parseInt(versionArray[0]);
        int mobileFeatureCounter = Integer.parseInt(versionArray[1]);
        int mobileYear = Integer.parseInt(versionArray[2]);
        int mobileMonth = 0;
        int mobileDay = 0;

        // A three-digit last part has a one-digit month, so 112 gives month 1 and day 12, while
        // 1231 gives month 12 and day 31.
        if (versionArray[3].length() == 3) {

            mobileMonth = Integer.parseInt(versionArray[3].substring(0, 1));
            mobileDay   = Integer.parseInt(versionArray[3].substring(1, 3));

        } else {

            mobileMonth = Integer.parseInt(versionArray[3].substring(0, 2));
            mobileDay   = Integer.parseInt(versionArray[3].substring(2, 4));

        }

        // The argument is not checked against the pattern, so it must have four dot-separated
        // numeric parts or the parsing below throws.
        String [] compareVersionArray = previousVersion.split("\\.");

        int comparingMajor = Integer.parseInt(compareVersionArray[0]);
        int comparingFeatureCounter = Integer.parseInt(compareVersionArray[1]);
        int comparingYear = Integer.parseInt(compareVersionArray[2]);
        int comparingMonth = 0;
        int comparingDay = 0;

        if (compareVersionArray[3].length() == 3) {

            comparingMonth = Integer.parseInt(compareVersionArray[3].substring(0, 1));
            comparingDay   = Integer.parseInt(compareVersionArray[3].substring(1, 3));

        } else {

            comparingMonth = Integer.parseInt(compareVersionArray[3].substring(0, 2));
            comparingDay   = Integer.parseInt(compareVersionArray[3].substring(2, 4));

        }

        // Example: stored 1.0.2018.0213 against 1.0.2018.0112 ties on major, feature and year,
        // then month 2 > 1 gives true; fully equal versions leave false.
        if (mobileMajor != comparingMajor) {

            if (mobileMajor > comparingMajor)
                serverIsNewer = true;

        } else if (mobileFeatureCounter != comparingFeatureCounter) {

            if (mobileFeatureCounter > comparingFeatureCounter)
                serverIsNewer = true;


        } else if (mobileYear != comparingYear) {

            if (mobileYear > comparingYear) {

                serverIsNewer = true;
            }

        } else if (mobileMonth != comparingMonth) {

            if (mobileMonth > comparingMonth) {
                serverIsNewer = true;
            }

        } else if (mobileDay != comparingDay) {

            if (mobileDay > comparingDay)
                serverIsNewer = true;

        }

        return serverIsNewer;
    }


}
