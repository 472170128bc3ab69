/*
 * Describes one party entry: an icon chosen from a gender code, a label, and either rank and hp or
 * an id linked to a Player. Owners are looked up in Session, and refreshOwners and clearOwner keep
 * the links to other players in step with Session. The local player's entry keeps the owner set
 * when it was built.
 */
package app.game2;

public final class PartyMember
{

    public int id;
    public boolean selected;
    public String label;
    public short icon;
    public int rank;
    public int hp;
    public Player owner;

    /**
     * Used for a ranked listing; it sets no id and no owner.
     */
    public PartyMember(byte gender, int rank, String name, int hp)
    {
        // Codes 0 to 6 each pick an icon, and any other code leaves icon at 0; the second
        // constructor uses the same table.
        switch(gender)
        {
        case 0: // '\0'
            icon = 647;
            break;

        case 1: // '\001'
            icon = 1182;
            break;

        case 2: // '\002'
            icon = 1181;
            break;

        case 3: // '\003'
            icon = 643;
            break;

        case 4: // '\004'
            icon = 645;
            break;

        case 5: // '\005'
            icon = 676;
            break;

        case 6: // '\006'
            icon = 1119;
            break;
        }
        label = name;
        this.rank = rank;
        this.hp = hp;
    }

    public PartyMember(int id, byte gender, String name, boolean selected)
    {
        this.id = id;
        this.selected = selected;
        switch(gender)
        {
        case 0: // '\0'
            icon = 647;
            break;

        case 1: // '\001'
            icon = 1182;
            break;

        case 2: // '\002'
            icon = 1181;
            break;

        case 3: // '\003'
            icon = 643;
            break;

        case 4: // '\004'
            icon = 645;
            break;

        case 5: // '\005'
            icon = 676;
            break;

        case 6: // '\006'
            icon = 1119;
            break;
        }
        label = name;
        // The local player is matched by id; any other owner comes from Session and may be null.
        if(id == Player.getLocalPlayer().id)
            owner = Player.getLocalPlayer();
        else
            owner = Session.findPlayer(id);
    }

    public static void refreshOwners()
    {
        int i = 0;
        do
        {
            if(i >= Session.partyMembers.size())
                break;
            PartyMember partymember = (PartyMember)Session.partyMembers.elementAt(i);
            // Skips the local player's entry, keeping the owner set at construction.
            if(partymember.id != Player.getLocalPlayer().id)
                partymember.owner = Session.findPlayer(partymember.id);
            i++;
        } while(true);
    }

    public static void clearOwner(int playerId)
    {
        int j = 0;
        do
        {
            if(j >= Session.partyMembers.size())
                break;
            PartyMember partymember = (PartyMember)Session.partyMembers.elementAt(j);
            // Only the first entry with this id is cleared.
            if(partymember.id == playerId)
            {
                partymember.owner = null;
                break;
            }
            j++;
        } while(true);
    }

    static
    {
        new ObjectList();
    }
}
