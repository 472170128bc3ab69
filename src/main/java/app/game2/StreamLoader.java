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

      StreamLoader c;

      int rareCount, groupCount, extraCount;

      tertiaryMap.map.clear();

      primaryMap.map.clear();

      secondaryMap.map.clear();

      rareTertiaryMap.map.clear();

      rareMap.map.clear();

      rareSecondaryMap.map.clear();

      shapeMap.map.clear();

      groupCount = packets.getDataInput().readUnsignedByte();

      byte b1;

      short d1,d2,d3;

      for (int i = 0; i < groupCount; i++) {

        b1=packets.getDataInput().readByte();

        d1=packets.getDataInput().readShort();

        d2=packets.getDataInput().readShort();

        c=new StreamLoader();

        c.rank=(int) d2;

        for (int j = 0; j < b1-2; j+=3) {

          short subKey=packets.getDataInput().readShort();

          d2=packets.getDataInput().readShort();

          d3=packets.getDataInput().readShort();

          StreamLoader s2 = new StreamLoader();

          s2.groupId=(int) d2;

          s2.variant = (int) d3;

          c.subEntries.put(String.valueOf(subKey),s2);

        }

        primaryMap.put(String.valueOf(d1), c);

      }

      for (int i = 0; i < groupCount; i++) {

        b1=packets.getDataInput().readByte();

        d1=packets.getDataInput().readShort();

        d2=packets.getDataInput().readShort();

        c=new StreamLoader();

        c.rank=(int) d2;

        for (int j = 0; j < b1-2; j+=3) {

          short subKey=packets.getDataInput().readShort();

          d2=packets.getDataInput().readShort();

          d3=packets.getDataInput().readShort();

          StreamLoader s2 = new StreamLoader();

          s2.groupId=(int) d2;

          s2.variant = (int) d3;

          c.subEntries.put(String.valueOf(subKey),s2);

        }

        secondaryMap.put(String.valueOf(d1), c);

      }

      for (int i = 0; i < groupCount; i++) {

        b1=packets.getDataInput().readByte();

        d1=packets.getDataInput().readShort();

        d2=packets.getDataInput().readShort();

        c=new StreamLoader();

        c.rank=(int) d2;

        for (int j = 0; j < b1-2; j+=3) {

          short subKey=packets.getDataInput().readShort();

          d2=packets.getDataInput().readShort();

          d3=packets.getDataInput().readShort();

          StreamLoader s2 = new StreamLoader();

          s2.groupId=(int) d2;

          s2.variant = (int) d3;

          c.subEntries.put(String.valueOf(subKey),s2);

        }

        tertiaryMap.put(String.valueOf(d1), c);

      }

      extraCount = packets.getDataInput().readUnsignedByte();

      for (int i = 0; i < extraCount; i+=2) {

        d1=packets.getDataInput().readShort();

        d2=packets.getDataInput().readShort();

        c=new StreamLoader();

        c.rank=(int) d2;

        extraMap.put(String.valueOf(d1), c);

      }

      rareCount = packets.getDataInput().readUnsignedByte();

      for (int i = 0; i < rareCount; i++) {

        b1=packets.getDataInput().readByte();

        d1=packets.getDataInput().readShort();

        d2=packets.getDataInput().readShort();

        c=new StreamLoader();

        c.rank=(int) d2;

        for (int j = 0; j < b1-2; j+=3) {

          short subKey=packets.getDataInput().readShort();

          d2=packets.getDataInput().readShort();

          d3=packets.getDataInput().readShort();

          StreamLoader s2 = new StreamLoader();

          s2.groupId=(int) d2;

          s2.variant = (int) d3;

          c.subEntries.put(String.valueOf(subKey),s2);

        }

        rareMap.put(String.valueOf(d1), c);

      }

      for (int i = 0; i < rareCount; i++) {

        b1=packets.getDataInput().readByte();

        d1=packets.getDataInput().readShort();

        d2=packets.getDataInput().readShort();

        c=new StreamLoader();

        c.rank=(int) d2;

        for (int j = 0; j < b1-2; j+=3) {

          short subKey=packets.getDataInput().readShort();

          d2=packets.getDataInput().readShort();

          d3=packets.getDataInput().readShort();

          StreamLoader s2 = new StreamLoader();

          s2.groupId=(int) d2;

          s2.variant = (int) d3;

          c.subEntries.put(String.valueOf(subKey),s2);

        }

        rareSecondaryMap.put(String.valueOf(d1), c);

      }

      for (int i = 0; i < rareCount; i++) {

        b1=packets.getDataInput().readByte();

        d1=packets.getDataInput().readShort();

        d2=packets.getDataInput().readShort();

        c=new StreamLoader();

        c.rank=(int) d2;

        for (int j = 0; j < b1-2; j+=3) {

          short subKey=packets.getDataInput().readShort();

          d2=packets.getDataInput().readShort();

          d3=packets.getDataInput().readShort();

          StreamLoader s2 = new StreamLoader();

          s2.groupId=(int) d2;

          s2.variant = (int) d3;

          c.subEntries.put(String.valueOf(subKey),s2);

        }

        rareTertiaryMap.put(String.valueOf(d1), c);

      }

      b1 = (byte) packets.getDataInput().readByte();

      for (int i = 0; i < b1; i++) {

        d1 = packets.getDataInput().readShort();

        int[][] shapes=new int[6][];

        for (int j = 0; j < 6; j++) {

          byte b3 =  (byte) packets.getDataInput().readByte();

          shapes[j] = new int[b3];

          for (int k = 0; k < b3; ++k) {

            shapes[j][k] = packets.getDataInput().readShort();

          }

        }

        shapeMap.put(String.valueOf(d1), shapes);

      }

    } catch (Exception exception) {

      return;

    }

  }

}
