/*
 * Holds the package-specific C2D_MESSAGE permission name as a constant.
 */
package pl.pelvora.ncplusgo.tablet;

public final class Manifest
{
    public static final class permission
    {
        public static final java.lang.String C2D_MESSAGE="pl.pelvora.ncplusgo.tablet.permission.C2D_MESSAGE";
    }
}
