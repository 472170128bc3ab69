package game2;

/** WaitLock under the name the bot states call it by (busy, the waits). */
public final class Input extends WaitLock {
}
