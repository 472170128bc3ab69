package game2;

/** ServerActions under the name AutoPlayer calls it by. */
public final class Service {
    public static ServerActions getInstance() {
        return ServerActions.getInstance();
    }
}
