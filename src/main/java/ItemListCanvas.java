/*
 * Draws a full-screen MIDP list of text items over an optional background image, with a cursor
 * image beside the selected row and two soft-key labels along the bottom. addItem and removeItem
 * change items and size, and keyPressed moves selectedIndex with wrap-around. paint reads all
 * three to choose which rows fit on screen. FIRE and the two soft keys send commands to the
 * listener given at construction. The owner's setFullScreen runs at construction and again each
 * time the canvas is shown.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class ItemListCanvas extends Canvas {
    public int width = 176;
    public int height = 220;
    public int maxItems = 20;
    /**
     * These layout values are computed once, from the initial width and height: listTop 44, itemX
     * 25 and lineGap 10. Changing width or height later does not move them.
     */
    public int listTop =  height / 5;
    public int itemX = width / 7;
    public int lineGap = height / 21;
    CommandListener listener;
    String title;
    Image backgroundImage;
    Image cursorImage;
    int size = 0;
    int selectedIndex = 0;
    int anchor = Graphics.TOP | Graphics.LEFT;
    /**
     * Sized from maxItems (20); addItem doubles it when it is full.
     */
    Item[] items = new Item[maxItems];
    Command leftCommand;
    Command rightCommand;
    MainClass owner;
    
    public final void keyPressed(int keyCode) {
        // The key code is checked separately below for the soft keys.
        switch (getGameAction(keyCode)) {
        case UP:
            if (size > 0) {
                // Java's % keeps the sign of the dividend, so adding size keeps the result
                // non-negative. With size 3 and selectedIndex 0 this gives ((-1 % 3) + 3) % 3 = 2,
                // which wraps to the last item.
                selectedIndex = ((selectedIndex - 1) % size + size) % size;
                repaint();
            }
            break;
        case DOWN:
            if (size > 0) {
                selectedIndex = (selectedIndex + 1) % size;
                repaint();
            }
            break;
        case FIRE:
            // SELECT_COMMAND is sent even when the list is empty, so the listener must check
            // getItemCount or getSelectedIndex itself.
            listener.commandAction(List.SELECT_COMMAND, this);
        }
        switch (keyCode) {
        default:
            break;
        // Key code -6 goes to the command stored by setSoftKeyCommand with index 0, and -7 goes to
        // the other one. A slot left null is ignored.
        case -6:
            if (leftCommand != null)
                listener.commandAction(leftCommand, this);
            break;
        case -7:
            if (rightCommand != null)
                listener.commandAction(rightCommand, this);
            break;
        }
    }
    
    public final void showNotify() {
        owner.setFullScreen(this);
    }
    
    public ItemListCanvas(CommandListener listener, String title, Image background, 
        String cursor, MainClass m) {
        this.listener = listener;
        this.title = title;
        owner = m;
        // If an image cannot be created, the exception is dropped and the field stays null. paint
        // checks both images for null and skips the missing one.
        try {
            backgroundImage = Image.createImage(background);
        } catch (Exception exception) {
            ;
        }
        try {
            cursorImage = Image.createImage(cursor);
        } catch (Exception exception) {
            ;
        }
        m.setFullScreen(this);
    }
    
    public final void paint(Graphics graphics) {
        int showstart = 0;
        int showend = 0;
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
        int fontHeight = graphics.getFont().getHeight();
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, width, height);
        graphics.setColor(0, 0, 0);
        if (backgroundImage != null)
            graphics.drawImage(backgroundImage, 0, 0, anchor);
        if (title != null) {
            graphics.setColor(255, 255, 255);
            graphics.drawString(title, (width - graphics.getFont().stringWidth(title)) / 2 + 1, 2, 0);
        }
        graphics.drawLine(0, fontHeight + 1, width, fontHeight + 1);
        if (size <= 0)
            graphics.drawString("No Data", (width
                - graphics.getFont().stringWidth("No Data")) / 2 + 1, (height - fontHeight)
                / 2 + 1, anchor);
        else {
            // Not all items fit: scroll the visible window so the selection stays shown
            if ((width - 5) / (size
                * (fontHeight + lineGap)) <= 0) {
                // count is the number of rows that fit below the title line. For example, with
                // fontHeight 20 and lineGap 10, count is (176 - 20 - 5) / 30 = 5. For size 8, m is
                // 3. The window then starts at the smaller of m and selectedIndex, so with
                // selectedIndex 1 it shows rows 1 to 5. This keeps the selection inside
                // [showstart, showend) and keeps showend at or below size.
                int count = (width - fontHeight - 5)
                            / (fontHeight + lineGap);
                int m = size - count;
                System.out.println("showstart :" + m);
                showstart = (m < 0) ? 0 : m;
                if (showstart > selectedIndex)
                    showstart = selectedIndex;
                showend = showstart + count;
                System.out.println("count: " + size);
                System.out.println("showstart :" + showstart);
                System.out.println("showend : " + showend);
            } else {
                showstart = 0;
                showend = size;
            }
            int row = 0;
            for (int count = showstart; count < showend; ++count) {
                // The selected row is drawn in black and the other rows in white. The cursor image
                // sits 3 pixels to the left of the text column.
                if (selectedIndex == count) {
                    if (cursorImage != null) {
                        graphics.drawImage(
                            cursorImage, itemX - cursorImage.getWidth() - 3, 
                            listTop + row * (fontHeight + lineGap), anchor);
                    }

                    graphics.setColor(0, 0, 0);
                } else {
                    graphics.setColor(255, 255, 255);
                }
                graphics.drawString(
                    items[count].title, itemX,
                    listTop  + row * (fontHeight + lineGap), anchor);
                ++row;
            }
        }
        // Soft-key labels are drawn at a fixed y of 202. The right label is right-aligned using
        // the large bold font set at the top of paint.
        graphics.setColor(0, 0, 0);
        if (leftCommand != null)
            graphics.drawString(leftCommand.getLabel(), 0, 202, anchor);
        if (rightCommand != null)
            graphics.drawString(
                rightCommand.getLabel(),
                width - graphics.getFont().stringWidth(rightCommand.getLabel()),
                202, anchor);
    }
    
    public final void removeCommand(Command command) {
        if (command == leftCommand)
            leftCommand = null;
        else if (command == rightCommand)
            rightCommand = null;
    }
    
    /**
     * Any index other than 0 sets the right command.
     */
    public final void setSoftKeyCommand(Command command, int i) {
        if (i == 0)
            leftCommand = command;
        else
            rightCommand = command;
    }
    
    public final void setCommandListener(CommandListener commandlistener) {
    }
    
    public final void setTitle(String s) {
        title = s;
    }
    
    public final void addItem(String string, Image image) {
        // When the array is full its capacity doubles, for example from 20 to 40, before the new
        // item is stored at index size.
        if (size == items.length) {
            Item[] grown = new Item[2 * size];
            System.arraycopy(items, 0, grown, 0, size);
            items = grown;
        }
        items[size] = new Item();
        items[size].title = string;
        ++size;
    }
    
    public final int getSelectedIndex() {
        return selectedIndex;
    }
    
    public final void setSelectedIndex(int index, boolean flag) {
        selectedIndex = index;
    }
    
    public final int getItemCount() {
        return size;
    }
    
    /**
     * An index at or beyond size is ignored. Otherwise later items shift down one slot. If the
     * selection now points past the end it moves to the new last item; for example, with
     * selectedIndex 4, removing from a list of 5 leaves it at 3.
     */
    public final void removeItem(int index) {
        if (index < size) {
            for (int i = index; i < size - 1; ++i)
                items[i] = items[i + 1];
            --size;
            if (selectedIndex >= size && size > 0)
                selectedIndex = size - 1;
            repaint();
        }
    }
    
    /**
     * Holds only the text shown for one row.
     */
    static class Item {
        public String title;
        
        Item() {
        }
    }
}
