/*
 * Holds the name of the app's C2D_MESSAGE permission as a string constant.
 */
package dotslash.unified_demographics;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "logbox.co.za.unified_demographics.permission.C2D_MESSAGE";
    }
}
