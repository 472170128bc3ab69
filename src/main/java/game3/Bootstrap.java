/*
 * Holds only a static initializer, so loading the class constructs an ObjectList.
 */
package game3;

public final class Bootstrap {
    static {
        new ObjectList();
    }
}
