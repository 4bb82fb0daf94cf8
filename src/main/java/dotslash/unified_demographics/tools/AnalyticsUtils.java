/*
 * Analytics hooks taking the application plus a screen name or an action category and name; every
 * method body is empty, so calls have no effect.
 */
package dotslash.unified_demographics.tools;

import dotslash.unified_demographics.Application;

public class AnalyticsUtils {

    public static void sendScreenName(Application application , String screenName){
    }

    public static void sendAction(Application application , String category, String actionName){
    }

    public static void sendActionWithValue(Application application , String category, String actionName, Long value){
    }

}
