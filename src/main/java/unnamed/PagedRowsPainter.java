/*
 * Paints a scrollable scorecard table in 15-pixel rows, with hole, par and strokes columns under a
 * header row. prepare sizes the page from the view's screen and must run before paint, because
 * paint relies on bounds and rowCount. scroll and setOffset move the page through a 21-row list:
 * holes 1–9 fill rows 1–9, row 10 is a subtotal, holes 10–18 fill rows 11–19, and rows 20 and 21
 * are further subtotals. paint walks that list from offset and turns each row into either a hole
 * line or an inverted subtotal band.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class PagedRowsPainter extends Sprite {
   private GameRound game;
   /**
    * First list row shown on the page, kept within 1 to 22 - rowCount by setOffset.
    */
   private short offset;
   /**
    * Number of data rows on a page, not counting the header row.
    */
   private short rowCount;

   public PagedRowsPainter(GameView view, GameRound game) {
      super(view);
      this.game = game;
      // The starting row comes from game.firstHole and is only clamped once prepare knows
      // rowCount.
      this.offset = game.firstHole;
   }

   public boolean prepare() {
      this.bounds.copyFrom(((GameView)super.view).screen);
      // One 15-pixel row is kept for the header, and a page never exceeds 18 rows; a 160-pixel
      // screen gives 160 / 15 - 1 = 9 rows.
      this.rowCount = (short)Math.min(18, this.bounds.height / 15 - 1);
      // Re-clamps the kept offset, because a new rowCount changes the upper bound.
      this.setOffset(this.offset);
      return true;
   }

   public void scroll(boolean up) {
      // Moves by a page less one row so the edge row stays visible; with 9 rows, offset 1 moves to
      // 9 and back again.
      this.setOffset((short)(this.offset + (this.rowCount - 1) * (up ? -1 : 1)));
      this.refresh();
   }

   public void setOffset(short value) {
      // Keeps the last drawn row at 21 or below. The lower bound is checked second, so it wins
      // when rowCount is large.
      if (value > 22 - this.rowCount) {
         value = (short)(22 - this.rowCount);
      }

      if (value <= 1) {
         value = 1;
      }

      this.offset = value;
   }

   public void paint(Graphics graphics, Rect area) {
      super.view.paintBackground(graphics);
      // Over- and under-par colouring is used only on displays with more than four colours.
      boolean highlight = super.view.colorCount > 4;
      Rect frame = new Rect(this.bounds);
      // The frame covers the header plus every data row.
      frame.height = 15 * (this.rowCount + 1);
      GolfUtils.drawFrameColor(graphics, frame, 0);

      for(int column = 1; column <= 2; ++column) {
         int x = frame.width * column / 3;
         graphics.drawLine(x, 0, x, frame.height - 1);
      }

      for(int row = 1; row <= this.rowCount; ++row) {
         int y = row * 15;
         graphics.drawLine(0, y, frame.width, y);
      }

      // The header band is filled in colour 0, and its labels (text ids 175 to 177) are drawn one
      // pixel down in a 13-pixel box.
      frame.height = 15;
      GolfUtils.fillRectangleColor(graphics, frame, 0);
      frame.y = 1;
      frame.height = 13;
      int columnWidth = this.bounds.width / 3;
      frame.width = columnWidth - 2;

      for(int column = 1; column <= 3; ++column) {
         frame.x = (column - 1) * this.bounds.width / 3 + 1;
         // The last header label gets 4 extra pixels on each side.
         if (column == 3) {
            frame.width += 8;
            frame.x -= 4;
         }

         super.view.drawText(graphics, 175 + column - 1, frame, Graphics.BOTTOM | Graphics.HCENTER, true);
      }

      // Number cells use two thirds of a column, and numbers are right-aligned at the cell's right
      // edge.
      frame.width = columnWidth * 2 / 3;
      // The subtotal row at row 10 counts even when the page starts below it.
      short subtotalRows = (short)(this.offset > 10 ? 1 : 0);
      // Once hole 18 has been drawn, every later row on the page becomes a subtotal row.
      boolean lastHoleDrawn = false;

      for(int row = this.offset; row < this.offset + this.rowCount; ++row) {
         frame.y += 15;
         if (row == 10 && subtotalRows == 0 || lastHoleDrawn) {
            ++subtotalRows;
            Rect band = new Rect(frame);
            band.x = 0;
            band.width = this.bounds.width;
            ++band.height;
            GolfUtils.fillRectangleColor(graphics, band, 0);
            frame.x = 0;
            frame.width = columnWidth;
            // Subtotal rows cover holes 1-9, 10-18 or 1-18
            int label = row == 10 ? 178 : (subtotalRows == 2 ? 179 : 180);
            super.view.drawText(graphics, label, frame, Graphics.BOTTOM | Graphics.HCENTER, true);
            // The par sum goes in the second column and the stroke sum in the third.
            frame.x += columnWidth + 2;
            frame.width = columnWidth * 4 / 5;
            // sumValues receives (1, 9), (10, 9) or (1, 18) for labels 178, 179 and 180.
            this.drawNumber(graphics, this.sumValues(label == 179 ? (short)10 : (short)1, label == 180 ? (short)18 : (short)9), frame, true);
            frame.x += columnWidth;
            int total = this.game.scores.sumRange(label == 179 ? 10 : 1, label == 180 ? 18 : 9);
            // A zero stroke total leaves the cell blank.
            if (total > 0) {
               this.drawNumber(graphics, total, frame, true);
            }
         } else {
            // subtotalRows counts the subtotal rows above this row, so row 12 with subtotalRows 1
            // is hole 11.
            int hole = row - subtotalRows;
            if (hole == 18) {
               lastHoleDrawn = true;
            }

            frame.x = 2;
            this.drawNumber(graphics, hole, frame, false);
            short par = HelpText.pars[GameRound.wrapIndex((short)hole) - 1];
            frame.x += columnWidth;
            this.drawNumber(graphics, par, frame, false);
            short strokes = this.game.scores.cardValues[hole - 1];
            // A stored value of zero or less means no strokes yet, so the strokes cell stays
            // empty.
            if (strokes > 0) {
               int color = graphics.getColor();
               // Over par is drawn in 0x0000FF blue and under par in 0xFF0000 red, and the
               // previous colour is restored afterwards.
               if (highlight && strokes != par) {
                  graphics.setColor(strokes > par ? 255 : 16711680);
               }

               frame.x += columnWidth;
               this.drawNumber(graphics, strokes, frame, false);
               if (highlight && strokes != par) {
                  graphics.setColor(color);
               }
            }
         }
      }

   }

   public void drawNumber(Graphics graphics, int value, Rect area, boolean inverted) {
      // Inverted numbers are white for the black subtotal bands; afterwards the colour is reset to
      // 0, not to the colour that was set before.
      if (inverted) {
         graphics.setColor(16777215);
      }

      // The number is right-aligned to the area's bottom right corner.
      graphics.drawString(Integer.toString(value), area.x + area.width, area.y + area.height, Graphics.BOTTOM | Graphics.RIGHT);
      if (inverted) {
         graphics.setColor(0);
      }

   }

   /**
    * Adds the par of count consecutive holes starting at first, passing each index through
    * GameRound.wrapIndex; (10, 9) sums holes 10 to 18.
    */
   public short sumValues(short first, short count) {
      short sum = 0;

      for(short i = first; i < first + count; ++i) {
         sum += HelpText.pars[GameRound.wrapIndex(i) - 1];
      }

      return sum;
   }
}
