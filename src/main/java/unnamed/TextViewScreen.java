/*
 * Shows a TextContent as a list of lines, taking each item's height from its line's metrics and
 * handing drawing to the line. Its PageController supplies the title and receives commands, while
 * a separate Session listener gets +1 or -1 codes from two key actions and from wide horizontal
 * swipes. setContent, setContentAt and refreshContent each update the title and then the view;
 * layout only refreshes the title.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class TextViewScreen extends Screen {

    private TextContent content;
    private PageController controller;
    public Session listener;
    private boolean backEnabled = false;

    public final int getItemCount() {
        // Zero items when no content is set.
        if (content == null) {
            return 0;
        }
        return content.lines.size();
    }

    public TextViewScreen(String args) {
        super(args);
        this.setTitle("55", null, "T1", false);
    }

    public final void enableBack() {
        this.backEnabled = true;
    }

    public final void setContent(TextContent content) {
        this.content = content;
        this.updateTitle();
        this.updateView();
    }

    public final void setContentAt(TextContent content, int index) {
        this.content = content;
        this.setSelectedIndex(index);
        this.updateTitle();
        this.updateView();
    }

    public final void setController(PageController ctrl) {
        this.controller = ctrl;
        // Links both ways, so the controller's view is this screen; handleCommand forwards to
        // whatever controller is set here.
        ctrl.view = this;
    }

    public final TextContent getContent() {
        return this.content;
    }

    public final PageController getController() {
        return this.controller;
    }

    public final int getItemHeight(int index) {
        // Indexes past the last line count as one pixel high.
        if (index >= getItemCount()) {
            return 1;
        }
        return this.content.getLine(index).metrics[0];
    }

    protected final boolean hasSelection() {
        // getLineId returns -1 for a cursor outside the lines, so the result is false there.
        return -1 != this.content.getLineId(this.selectedIndex);
    }

    protected final void paintItem(int index, int x, int y, int width, int height, int left, int selected) {
        this.content.getLine(index).draw(this.content.fonts, 1, y, left, selected);
    }

    protected final void handleCommand(int action) {
        this.controller.dispatchCommand(action);
    }

    private void updateTitle() {
        String title = null;
        String subtitle = null;
        // A title appears only when the controller has a source; the subtitle is the label of the
        // controller's entry index.
        EntryList src = this.controller == null
                ? null : this.controller.getSource();
        if (src != null) {
            title = "55";
            subtitle = src.getEntryLabel(this.controller.index);
        }
        this.setTitle(title, subtitle, "T1", false);
    }

    public final void setTitle(String title, String subtitle, String footer) {
        this.setTitle(title, subtitle, footer, false);
    }

    protected final void layout() {
        this.updateTitle();
    }

    public final void refreshContent() {
        this.updateTitle();
        this.setSelectedIndex(this.selectedIndex);
        this.updateView();
    }

    public final void setListener(Session l) {
        this.listener = l;
    }

    protected final void onDismiss() {
        if (this.controller != null) {
            this.controller.onDismiss();
        }
    }

    protected final void handleKey(int keyCode, int action, int keyType) {
        // Type-1 events of these two actions go to the listener as +1 or -1; all other events fall
        // through.
        if (this.listener != null && 1 == keyType) {
            switch (action) {
                case 1048585:
                    this.listener.handleCode(1);
                    return;
                case 1048586:
                    this.listener.handleCode(-1);
                    return;
                default:
            }
        }
        if (this.backEnabled && 1048589 == action) {
            if (1 == keyType) {
                // With back enabled, the 5 key selects and any other key with this action sends a
                // different command. Non-type-1 events of this action are swallowed.
                this.sendCommand(Canvas.KEY_NUM5 == keyCode ? 1048594 : 1048595);
            }
            return;
        }
        super.handleKey(keyCode, action, keyType);
    }

    protected final void handleSwipe(int startX, int startY, int endX, int endY) {
        // A swipe must cover more than half the screen width; right to left (startX > endX) sends
        // -1.
        if (MainCanvas.getWidth() / 2 < Math.abs(startX - endX)) {
            this.listener.handleCode(startX > endX ? -1 : 1);
        }
    }

    public final void removeFirstItem() {
        if (this.getItemCount() > 0) {
            // Lowers the scroll offset by the removed line's height, but not below 0; e.g. offset
            // 50 and a 20-pixel first line give 30. Moving the cursor up by one keeps the same
            // line selected.
            int offset = Math.max(0, this.getScrollOffset() - this.content.getLine(0).metrics[0]);
            this.content.lines.removeElementAt(0);
            this.setSelectedIndex(Math.max(0, this.selectedIndex - 1));
            this.setScrollOffset(offset);
            this.repaint();
        }
    }
}
