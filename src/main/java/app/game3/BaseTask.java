package app.game3;

// A staged task: each tick it checks whether the player's stage is done, revives when dead, and otherwise runs the
// step for the stage on the map and target the session names.
public abstract class BaseTask extends BotController2 {
    public int row;
    public int option = -1;

    @Override
    protected void execute() {
        Actor2 actor = Actor2.getLocalPlayer();
        if (this.isFinished(actor)) {
            BotController.sendMessage(this.toString());
            BotController.currentTask = null;
        } else if (BotController2.isDead(actor)) {
            this.cancelAttacks(false);
        } else {
            this.handleAction(actor, Session.getMapId(), Session.getTargetIndex());
        }
    }

    public boolean isFinished(Actor2 actor) {
        return false;
    }

    // Goes to the screen of the stage, then asks for the next state there.
    public void handleAction(Actor2 actor, int targetScreen, byte nextState) {
        if (Config.currentMap != targetScreen) {
            this.handleInput(targetScreen, -2, -1, -1);
            return;
        }
        Session.setState(nextState, 0, 0);
        WaitGate.waitBriefly();
    }

    // The monster kind the next attacks go for (-1: any).
    protected final void selectOption(int option) {
        this.option = option;
    }

    protected final void goToRow(int row) {
        this.row = row;
        this.moveToIndex(row);
    }
}
