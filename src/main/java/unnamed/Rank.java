package unnamed;

public final class Rank {
    public Descriptor descriptor;
    public int level;
    public byte kind;

    static {
        new SyncList();
    }

    public Rank() {
    }

    public Rank(int descriptorIndex, int level) {
        this.level = level;
        this.descriptor = World.descriptors[descriptorIndex];
    }

    private static String formatHundredths(int v) {
        if (v % 100 == 0) return String.valueOf(v / 100);
        if (v % 10 == 0) return v / 100 + "." + v % 100 / 10;
        return v / 100 + "." + v % 100 / 10 + v % 10;
    }

    public final String getLabel() {
        if (this.descriptor.kind == 9) {
            String s = formatHundredths(this.level);
            return Util.replaceAll(this.descriptor.name, "#", s);
        }
        return Util.replaceAll(this.descriptor.name, "#", String.valueOf(this.level));
    }

    public final String getRangeLabel() {
        int min;
        String label;
        if (descriptor.code == 0
                || descriptor.code == 1
                || descriptor.code == 21
                || descriptor.code == 22
                || descriptor.code == 23
                || descriptor.code == 24
                || descriptor.code == 25
                || descriptor.code == 26) {
            min = level - 50 + 1;
            label = Util.replaceAll(descriptor.name, "#", String.valueOf(level)) + " (" + min + "-" + level + ")";
        } else if (descriptor.code == 6
                || descriptor.code == 7
                || descriptor.code == 8
                || descriptor.code == 9
                || descriptor.code == 19) {
            min = level - 10 + 1;
            label = Util.replaceAll(descriptor.name, "#", String.valueOf(level)) + " (" + min + "-" + level + ")";
        } else if (descriptor.code == 2 || descriptor.code == 3 || descriptor.code == 4
                || descriptor.code == 5 || descriptor.code == 10 || descriptor.code == 11
                || descriptor.code == 12 || descriptor.code == 13 || descriptor.code == 14
                || descriptor.code == 15 || descriptor.code == 17 || descriptor.code == 18
                || descriptor.code == 20) {
            min = level - 5 + 1;
            label = Util.replaceAll(descriptor.name, "#", String.valueOf(level)) + " (" + min + "-" + level + ")";
        } else if (descriptor.code == 16) {
            min = level - 3 + 1;
            label = Util.replaceAll(descriptor.name, "#", String.valueOf(level)) + " (" + min + "-" + level + ")";
        } else if (descriptor.kind == 9) {
            String lvlStr = formatHundredths(level);
            label = Util.replaceAll(descriptor.name, "#", lvlStr);
        } else {
            label = Util.replaceAll(descriptor.name, "#", String.valueOf(level));
        }
        return label;
    }
}
