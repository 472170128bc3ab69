package app.game3;

// Monsters the bot leaves alone: those at or below the alert form's hit-point share for their kind, those marked
// blocked and those whose name is on the ignore list.
public final class TargetFilter {
    public static boolean isExcluded(CardRef card) {
        if (card == null || SettingsForm.shouldAlert(card)) {
            return true;
        }
        if (BotController2.blockedObjects.contains(card)) {
            return true;
        }
        String name = card.getTemplate().name;
        return name != null && name.length() > 0 && BotController.isIgnored(name);
    }
}
