package game2;

/** The static-initialiser marker some classes create, as others create a SyncVector: it holds nothing. */
public final class InitHook {
}
