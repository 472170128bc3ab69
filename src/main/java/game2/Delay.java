package game2;

/** GameController under the name the bot states call it by (sleep, waitOnLock, running, attachPlayer). */
public class Delay extends GameController {
}
