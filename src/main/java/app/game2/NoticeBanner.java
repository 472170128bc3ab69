package app.game2;

public final class NoticeBanner {
    private static ObjectList queue = new ObjectList();
    private static NoticeEntry current;
    private static int slideOffset;
    private static int currentWidth;
    private static int phase = 5;
    private static int phaseTicks;
    private static int minShowTime = 2;
    public static int visibleHeight = 15;

    public static void enqueue(String string, int n, BitmapFont bmpfont) {
        String string2 = string;
        boolean bl = false;
        if (current != null && current.text != null && string.equals(current.text)) {
            bl = true;
        }
        if (!bl && queue.size() > 0 && string.equals(((NoticeEntry) queue.lastElement()).text)) {
            bl = true;
        }
        if (!bl && string.length() >= 8) {
            if (current != null && current.text != null && phase < 3 && current.text.length() >= 8 && string.substring(0, 8).equals(current.text.substring(0, 8))) {
                int n2;
                for (n2 = 7; n2 < string2.length() && n2 < current.text.length() && string2.charAt(n2) == current.text.charAt(n2); ++n2) {
                }
                String string3 = string2.substring(n2, string2.length());
                current.text = current.text + ", " + string3;
                phase = 2;
                phaseTicks = 0;
                bl = true;
            } else if (queue.size() > 0) {
                String string4 = ((NoticeEntry) queue.lastElement()).text;
                if (string4.length() >= 8 && string.substring(0, 8).equals(string4.substring(0, 8))) {
                    int n3;
                    for (n3 = 7; n3 < string2.length() && n3 < string4.length() && string2.charAt(n3) == string4.charAt(n3); ++n3) {
                    }
                    String string5 = string2.substring(n3, string2.length());
                    ((NoticeEntry) queue.lastElement()).text = string4 + ", " + string5;
                    bl = true;
                }
            }
        }
        if (!bl) {
            if (GameCanvas.screenWidth == 128) {
                minShowTime = 1;
            }
            if (queue.size() > 10) {
                queue.removeElementAt(0);
            }
            queue.addElement(new NoticeEntry(string, bmpfont, n));
        }
    }

    public static void tick() {
        if (GameCanvas.touchEnabled) {
            visibleHeight = 20;
        }
        if (phase == 0) {
            slideOffset += (minShowTime - slideOffset) / 3;
            if (slideOffset - minShowTime < 3) {
                slideOffset = minShowTime + 2;
                phase = 2;
                phaseTicks = 0;
            }
        } else if (phase == 2) {
            ++phaseTicks;
            if (phaseTicks > current.duration) {
                phase = 3;
                phaseTicks = 0;
            }
        } else if (phase == 3) {
            if (slideOffset + currentWidth < GameCanvas.screenWidth + minShowTime - 160) {
                slideOffset -= 6;
            } else {
                slideOffset -= 2;
            }
            if (slideOffset + currentWidth < minShowTime) {
                phase = 4;
                phaseTicks = 0;
            }
        } else if (phase == 4) {
            ++phaseTicks;
            if (phaseTicks > 10) {
                phase = 5;
                phaseTicks = 0;
            }
        } else if (phase == 5) {
            if (queue.size() > 0) {
                NoticeEntry noticeEntry = (NoticeEntry) queue.firstElement();
                queue.removeElementAt(0);
                if (current == null || !noticeEntry.text.equals(current.text)) {
                    current = noticeEntry;
                    currentWidth = current.style.measureWidth(current.text);
                    phaseTicks = 0;
                    phase = 0;
                    slideOffset = GameCanvas.screenWidth;
                }
            } else {
                current = null;
                if (GameCanvas.touchEnabled) {
                    visibleHeight = 0;
                }
            }
        }
    }

    public static void draw(ScaledGraphics scaledGraphics) {
        boolean bl = GameCanvas.musicOn;
        int n = GameCanvas.screenWidth;
        if (current != null) {
            scaledGraphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            if (!GameCanvas.touchEnabled) {
                UiPainter.drawPanel(-6, -4, n + 10, visibleHeight + 8, scaledGraphics);
            } else {
                scaledGraphics.setColor(0);
                scaledGraphics.fillRect(0, 0, n, visibleHeight);
            }
            scaledGraphics.setClip(0, 0, n, visibleHeight + 5);
            current.style.drawText(scaledGraphics, current.text, slideOffset, 5, 0);
        }
    }

    static {
        new ObjectList();
    }
}
