/*
 * Holds three integer view identifier constants and no behavior; the class is abstract.
 */
package app.ids;

public abstract class ResourceIds {
    public static final int mainViewId = 2131296650;
    public static final int footerViewId = 2131297088;
    public static final int headerViewId = 2131297234;
}
