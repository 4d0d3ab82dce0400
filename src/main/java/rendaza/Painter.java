/*
 * Contract for a screen or scene driven through Painter2. It groups hit testing, drawing at
 * positions, frames, regions or grids, scene switching through Cursor, helpers that take three
 * MenuItems, and lifecycle steps such as start, pause, resume, load, save and dispose. Only
 * implementations define behaviour; the interface fixes signatures, and every draw method is
 * handed the Painter2 to draw with.
 */
package rendaza;

import android.graphics.Bitmap;

public interface Painter {
   int indexAt(int x, int y);

   int pickItem(MenuItem first, MenuItem second, MenuItem third);

   void reset();

   void setMode(int mode);

   void fillRect(int x, int y, int width, int height);

   void drawSlot(GameController controller, int slot);

   void setScene(Cursor cursor);

   void render(Painter2 painter);

   void renderAt(Painter2 painter, int x, int y);

   void renderFrame(Painter2 painter, int x, int y, int frame);

   void renderRegion(Painter2 painter, int x, int y, int width, int height);

   void renderSprite(Painter2 painter, int x, int y, int width, int height, int frame, boolean flipped);

   /**
    * The grid comes as columns and rows with offsets. Labels and the two-dimensional icon array
    * supply per-cell content alongside the title, color, style and visibility flag.
    */
   void renderBatch(Painter2 painter, int x, int y, int width, int height, int columns, int rows, int offsetX, int offsetY, String title, int color, int style, boolean visible, String[] labels, Bitmap[][] icons);

   void renderWithItem(Painter2 painter, int x, int y, int width, int height, TextInputField field);

   void renderFlagged(Painter2 painter, int x, int y, boolean flag);

   void drawText(Painter2 painter, String text, int x, int y, int anchor);

   void drawTriple(Painter2 painter, MenuItem first, MenuItem second, MenuItem third);

   void drawScene(Painter2 painter, Cursor cursor);

   void update();

   void select(int index);

   void chooseTarget(MenuItem first, MenuItem second, MenuItem third);

   void setNextScene(Cursor cursor);

   void drawOverlay(Painter2 painter);

   void drawOverlayAt(Painter2 painter, int x, int y, int frame);

   void drawSelected(Painter2 painter, MenuItem first, MenuItem second, MenuItem third);

   boolean inBounds(int x, int y);

   void hide();

   void combine(MenuItem first, MenuItem second, MenuItem third);

   void pushScene(Cursor cursor);

   void start();

   void stop();

   void pause();

   void resume();

   void destroy();

   void init();

   void load();

   void save();

   void reload();

   void dispose();

   void layout();

   void refresh();

   void flush();
}
