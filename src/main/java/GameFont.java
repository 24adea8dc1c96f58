import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's text: the phone's own small font in one colour per palette.
 */
public final class GameFont {
    // 0 selected item, 1 other items, 2 race, 3 dark text on the white sound prompt, 4 soft keys
    private static final int[] COLORS = {0xFFFF00, 0xFFFFFF, 0x00FF00, 0x000000, 0xFF9900};
    /**
     * One font, fetched once, is shared by every call.
     */
    private static final Font FONT = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);

    private int color = COLORS[0];

    void setPalette(int palette) {
        // palette must be 0-4. Any other value throws ArrayIndexOutOfBoundsException.
        color = COLORS[palette];
    }

    void drawText(Graphics g, String text, int x, int y, int anchor) {
        // Font and colour are set on every call, because the Graphics is also used for other
        // drawing.
        g.setFont(FONT);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }
}
