/**
 * The name keyboard of the name input screen: a grid of 10 by 4 cells of 16 pixels over the
 * keyboard image drawn at (6, 100). The last two cells delete a letter and finish the name.
 */
final class InputField {
   /**
    * 38 characters: cells 0 to 37 type one each, and cells 38 and 39 are DELETE and DONE.
    */
   static final String KEYS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 -";
   static final int COLUMNS = 10;
   static final int ROWS = 4;
   static final int DELETE = 38;
   static final int DONE = 39;
   /**
    * As many letters as fit the name box.
    */
   static final int MAX_LENGTH = 10;

   /**
    * Static, so there is one name field for the whole program.
    */
   static String text = "";
   static int column;
   static int row;
   /**
    * The top left of the frame round the selected cell.
    */
   static int cursorX = 7;
   static int cursorY = 101;
   static int nextState;
   static int nextKey;

   private InputField() {
   }

   /**
    * Moves the selected cell, wrapping at the edges, or acts on it with "select"; returns true
    * when "select" finishes a name that is not empty.
    */
   static boolean action(String move) {
      if (move.equals("up")) {
         row = (row + ROWS - 1) % ROWS;
      } else if (move.equals("down")) {
         row = (row + 1) % ROWS;
      } else if (move.equals("left")) {
         column = (column + COLUMNS - 1) % COLUMNS;
      } else if (move.equals("right")) {
         column = (column + 1) % COLUMNS;
      } else if (move.equals("select")) {
         // Row 3, column 8 gives cell 38, DELETE.
         int cell = row * COLUMNS + column;
         if (cell == DONE) {
            // DONE on an empty name does nothing and returns false.
            return text.length() > 0;
         }
         if (cell == DELETE) {
            if (text.length() > 0) {
               text = text.substring(0, text.length() - 1);
            }
         } else if (text.length() < MAX_LENGTH) {
            text = text + KEYS.charAt(cell);
         }
      }
      // Recomputed after every call, any move string included; 7 and 101 sit one pixel inside the
      // keyboard image at (6, 100).
      cursorX = 7 + 16 * column;
      cursorY = 101 + 16 * row;
      return false;
   }
}
