package app.game3;

/**
 * Data tables read from a packet. Each instance is one table entry
 * with a price and its attribute entries (quantity and weight).
 */
public final class DataBank {
    public int quantity;
    public KeyValueMap attributes;
    public int weight;
    public int price;

    public DataBank() {
        attributes = new KeyValueMap();
        quantity = 0;
        weight = 0;
    }

    public static KeyValueMap enemyTable = new KeyValueMap();

    public static KeyValueMap itemTable = new KeyValueMap();

    public static KeyValueMap weaponTable = new KeyValueMap();

    public static KeyValueMap armorTable = new KeyValueMap();

    public static KeyValueMap accessoryTable = new KeyValueMap();

    public static KeyValueMap shieldTable = new KeyValueMap();

    private static KeyValueMap keyItemTable = new KeyValueMap();

    public static KeyValueMap animationTable = new KeyValueMap();

    static {
        new SyncVector();
    }

    /**
     * Clears the tables and fills them from the packet's data.
     * Any read error stops parsing silently.
     * @param p packet holding the table data
     */
    public static void load(PacketStream p) {
        try {
            weaponTable.map.clear();
            enemyTable.map.clear();
            itemTable.map.clear();
            shieldTable.map.clear();
            armorTable.map.clear();
            accessoryTable.map.clear();
            animationTable.map.clear();
            int count = p.getDataInput().readUnsignedByte();
            for (int i = 0; i < count; i++) {
                int rLen = p.getDataInput().readByte();
                short rId = p.getDataInput().readShort();
                short rCost = p.getDataInput().readShort();
                DataBank rd = new DataBank();
                rd.price = rCost;
                // each attribute entry is three shorts: id, quantity, weight
                for (int j = 0; j < rLen - 2; j += 3) {
                    short qId = p.getDataInput().readShort();
                    short qAmt = p.getDataInput().readShort();
                    short qWt = p.getDataInput().readShort();
                    DataBank qd = new DataBank();
                    qd.quantity = qAmt;
                    qd.weight = qWt;
                    rd.attributes.put(String.valueOf(qId), qd);
                }
                enemyTable.put(String.valueOf(rId), rd);
            }
            for (int i = 0; i < count; i++) {
                int mLen = p.getDataInput().readByte();
                short mId = p.getDataInput().readShort();
                short mCost = p.getDataInput().readShort();
                DataBank md = new DataBank();
                md.price = mCost;
                for (int k = 0; k < mLen - 2; k += 3) {
                    short aId = p.getDataInput().readShort();
                    short aQty = p.getDataInput().readShort();
                    short aWt = p.getDataInput().readShort();
                    DataBank ad = new DataBank();
                    ad.quantity = aQty;
                    ad.weight = aWt;
                    md.attributes.put(String.valueOf(aId), ad);
                }
                itemTable.put(String.valueOf(mId), md);
            }
            for (int i = 0; i < count; i++) {
                int wLen = p.getDataInput().readByte();
                short wId = p.getDataInput().readShort();
                short wCost = p.getDataInput().readShort();
                DataBank wd = new DataBank();
                wd.price = wCost;
                for (int k = 0; k < wLen - 2; k += 3) {
                    short aId = p.getDataInput().readShort();
                    short aQty = p.getDataInput().readShort();
                    short aWt = p.getDataInput().readShort();
                    DataBank ad = new DataBank();
                    ad.quantity = aQty;
                    ad.weight = aWt;
                    wd.attributes.put(String.valueOf(aId), ad);
                }
                weaponTable.put(String.valueOf(wId), wd);
            }
            int kCount = p.getDataInput().readUnsignedByte();
            for (int i = 0; i < kCount; i += 2) {
                short kId = p.getDataInput().readShort();
                short kCost = p.getDataInput().readShort();
                DataBank kd = new DataBank();
                kd.price = kCost;
                keyItemTable.put(String.valueOf(kId), kd);
            }
            count = p.getDataInput().readUnsignedByte();
            for (int i = 0; i < count; i++) {
                int arLen = p.getDataInput().readByte();
                short arId = p.getDataInput().readShort();
                short arCost = p.getDataInput().readShort();
                DataBank ard = new DataBank();
                ard.price = arCost;
                for (int k = 0; k < arLen - 2; k += 3) {
                    short aId = p.getDataInput().readShort();
                    short aQty = p.getDataInput().readShort();
                    short aWt = p.getDataInput().readShort();
                    DataBank ad = new DataBank();
                    ad.quantity = aQty;
                    ad.weight = aWt;
                    ard.attributes.put(String.valueOf(aId), ad);
                }
                armorTable.put(String.valueOf(arId), ard);
            }
            for (int i = 0; i < count; i++) {
                int accLen = p.getDataInput().readByte();
                short accId = p.getDataInput().readShort();
                short accCost = p.getDataInput().readShort();
                DataBank accd = new DataBank();
                accd.price = accCost;
                for (int k = 0; k < accLen - 2; k += 3) {
                    short aId = p.getDataInput().readShort();
                    short aQty = p.getDataInput().readShort();
                    short aWt = p.getDataInput().readShort();
                    DataBank ad = new DataBank();
                    ad.quantity = aQty;
                    ad.weight = aWt;
                    accd.attributes.put(String.valueOf(aId), ad);
                }
                accessoryTable.put(String.valueOf(accId), accd);
            }
            for (int i = 0; i < count; i++) {
                int iLen = p.getDataInput().readByte();
                short iId = p.getDataInput().readShort();
                short iCost = p.getDataInput().readShort();
                DataBank id2 = new DataBank();
                id2.price = iCost;
                for (int k = 0; k < iLen - 2; k += 3) {
                    short aId = p.getDataInput().readShort();
                    short aQty = p.getDataInput().readShort();
                    short aWt = p.getDataInput().readShort();
                    DataBank ad = new DataBank();
                    ad.quantity = aQty;
                    ad.weight = aWt;
                    id2.attributes.put(String.valueOf(aId), ad);
                }
                shieldTable.put(String.valueOf(iId), id2);
            }
            // each entry: an id, then six length-prefixed lists of shorts
            int wCount = p.getDataInput().readByte();
            for (int i = 0; i < wCount; i++) {
                short wId = p.getDataInput().readShort();
                int[][] frames = new int[6][];
                for (int idx = 0; idx < 6; idx++) {
                    int fl = p.getDataInput().readByte();
                    frames[idx] = new int[fl];
                    for (int frameIdx = 0; frameIdx < fl; frameIdx++) {
                        frames[idx][frameIdx] = p.getDataInput().readShort();
                    }
                }
                animationTable.put(String.valueOf(wId), frames);
            }
        } catch (Exception e) {
        }
    }

}
