package game2;

/** Switches the auto-attack on and off every step (toggled by the command that starts it). */
public final class ToggleTask extends Task {
    private boolean on;

    public final void reset() {
        resume();
        this.on = false;
    }

    public final void tick() {
        this.on = !this.on;
        Player.autoAttack = this.on;
        GameController.sleep(AutoPlayer.longDelay);
    }
}
