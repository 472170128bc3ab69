package app.game2;

public final class StreamLoader {

	public int groupId,variant;

	public int rank;

	public ObjectMap subEntries = new ObjectMap();

  public static ObjectMap primaryMap = new ObjectMap();

  public static ObjectMap secondaryMap = new ObjectMap();

  public static ObjectMap tertiaryMap = new ObjectMap();

  private static ObjectMap extraMap = new ObjectMap();

  public static ObjectMap rareMap = new ObjectMap();

  public static ObjectMap rareSecondaryMap = new ObjectMap();

  public static ObjectMap rareTertiaryMap = new ObjectMap();

  public static ObjectMap shapeMap = new ObjectMap();

  static {

    new ObjectList();

  }

  public StreamLoader() {

    this.groupId=0;

    this.variant=0;

  }

  public static void load(PacketStream packets) {

    try {

      StreamLoader entry;

      int rareCount, groupCount, extraCount;

      tertiaryMap.map.clear();

      primaryMap.map.clear();

      secondaryMap.map.clear();

      rareTertiaryMap.map.clear();

      rareMap.map.clear();

      rareSecondaryMap.map.clear();

      shapeMap.map.clear();

      groupCount = packets.getDataInput().readUnsignedByte();

      byte size;

      short key,value,variant;

      for (int i = 0; i < groupCount; i++) {

        size=packets.getDataInput().readByte();

        key=packets.getDataInput().readShort();

        value=packets.getDataInput().readShort();

        entry=new StreamLoader();

        entry.rank=value;

        for (int j = 0; j < size-2; j+=3) {

          short subKey=packets.getDataInput().readShort();

          value=packets.getDataInput().readShort();

          variant=packets.getDataInput().readShort();

          StreamLoader subEntry = new StreamLoader();

          subEntry.groupId=value;

          subEntry.variant = variant;

          entry.subEntries.put(String.valueOf(subKey),subEntry);

        }

        primaryMap.put(String.valueOf(key), entry);

      }

      for (int i = 0; i < groupCount; i++) {

        size=packets.getDataInput().readByte();

        key=packets.getDataInput().readShort();

        value=packets.getDataInput().readShort();

        entry=new StreamLoader();

        entry.rank=value;

        for (int j = 0; j < size-2; j+=3) {

          short subKey=packets.getDataInput().readShort();

          value=packets.getDataInput().readShort();

          variant=packets.getDataInput().readShort();

          StreamLoader subEntry = new StreamLoader();

          subEntry.groupId=value;

          subEntry.variant = variant;

          entry.subEntries.put(String.valueOf(subKey),subEntry);

        }

        secondaryMap.put(String.valueOf(key), entry);

      }

      for (int i = 0; i < groupCount; i++) {

        size=packets.getDataInput().readByte();

        key=packets.getDataInput().readShort();

        value=packets.getDataInput().readShort();

        entry=new StreamLoader();

        entry.rank=value;

        for (int j = 0; j < size-2; j+=3) {

          short subKey=packets.getDataInput().readShort();

          value=packets.getDataInput().readShort();

          variant=packets.getDataInput().readShort();

          StreamLoader subEntry = new StreamLoader();

          subEntry.groupId=value;

          subEntry.variant = variant;

          entry.subEntries.put(String.valueOf(subKey),subEntry);

        }

        tertiaryMap.put(String.valueOf(key), entry);

      }

      extraCount = packets.getDataInput().readUnsignedByte();

      for (int i = 0; i < extraCount; i+=2) {

        key=packets.getDataInput().readShort();

        value=packets.getDataInput().readShort();

        entry=new StreamLoader();

        entry.rank=value;

        extraMap.put(String.valueOf(key), entry);

      }

      rareCount = packets.getDataInput().readUnsignedByte();

      for (int i = 0; i < rareCount; i++) {

        size=packets.getDataInput().readByte();

        key=packets.getDataInput().readShort();

        value=packets.getDataInput().readShort();

        entry=new StreamLoader();

        entry.rank=value;

        for (int j = 0; j < size-2; j+=3) {

          short subKey=packets.getDataInput().readShort();

          value=packets.getDataInput().readShort();

          variant=packets.getDataInput().readShort();

          StreamLoader subEntry = new StreamLoader();

          subEntry.groupId=value;

          subEntry.variant = variant;

          entry.subEntries.put(String.valueOf(subKey),subEntry);

        }

        rareMap.put(String.valueOf(key), entry);

      }

      for (int i = 0; i < rareCount; i++) {

        size=packets.getDataInput().readByte();

        key=packets.getDataInput().readShort();

        value=packets.getDataInput().readShort();

        entry=new StreamLoader();

        entry.rank=value;

        for (int j = 0; j < size-2; j+=3) {

          short subKey=packets.getDataInput().readShort();

          value=packets.getDataInput().readShort();

          variant=packets.getDataInput().readShort();

          StreamLoader subEntry = new StreamLoader();

          subEntry.groupId=value;

          subEntry.variant = variant;

          entry.subEntries.put(String.valueOf(subKey),subEntry);

        }

        rareSecondaryMap.put(String.valueOf(key), entry);

      }

      for (int i = 0; i < rareCount; i++) {

        size=packets.getDataInput().readByte();

        key=packets.getDataInput().readShort();

        value=packets.getDataInput().readShort();

        entry=new StreamLoader();

        entry.rank=value;

        for (int j = 0; j < size-2; j+=3) {

          short subKey=packets.getDataInput().readShort();

          value=packets.getDataInput().readShort();

          variant=packets.getDataInput().readShort();

          StreamLoader subEntry = new StreamLoader();

          subEntry.groupId=value;

          subEntry.variant = variant;

          entry.subEntries.put(String.valueOf(subKey),subEntry);

        }

        rareTertiaryMap.put(String.valueOf(key), entry);

      }

      size = packets.getDataInput().readByte();

      for (int i = 0; i < size; i++) {

        key = packets.getDataInput().readShort();

        int[][] shapes=new int[6][];

        for (int j = 0; j < 6; j++) {

          byte shapeSize =  packets.getDataInput().readByte();

          shapes[j] = new int[shapeSize];

          for (int k = 0; k < shapeSize; ++k) {

            shapes[j][k] = packets.getDataInput().readShort();

          }

        }

        shapeMap.put(String.valueOf(key), shapes);

      }

    } catch (Exception exception) {

      return;

    }

  }

}
