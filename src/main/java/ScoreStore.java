/*
 * Rows load from the store on first use into static arrays, which serve every read and edit until
 * clear drops them. record rewrites the whole table each time, as ten UTF name and int pairs in
 * row order. A broken record keeps the rows read before the failure and placeholders after it.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The high score table, 积分榜: ten rows of name and points, highest first, in the "HighScores"
 * record store. An empty row is named "XXX" with 0 points. The rows are cached once read.
 */
final class ScoreStore {
   static String[] names;
   static int[] points;

   private ScoreStore() {
   }

   private static void load() {
      // names doubles as the loaded flag; points is built alongside it.
      if (names != null) {
         return;
      }
      names = new String[10];
      points = new int[10];
      for (int i = 0; i < 10; i++) {
         names[i] = "XXX";
      }
      byte[] data = SaveGame.read("HighScores");
      if (data != null) {
         try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            for (int i = 0; i < 10; i++) {
               names[i] = in.readUTF();
               points[i] = in.readInt();
            }
         } catch (IOException e) {
            System.out.println(e);
         }
      }
   }

   /**
    * i runs from 0 to 9.
    */
   static String getName(int i) {
      load();
      return names[i];
   }

   static int getScore(int i) {
      load();
      return points[i];
   }

   /**
    * Puts a player's points in: a name already there keeps the higher of its two, otherwise the
    * lowest row gives way when the new points beat it. The table is written back.
    */
   static void record(int score, String name) {
      load();
      int row = 0;
      // Searches rows 0 to 8; when the name is not there, row stops at 9 whether or not row 9
      // holds it.
      while (row < 9 && !names[row].equals(name)) {
         row++;
      }
      // row is the name's own row, or else the lowest, which the new points must beat.
      if (points[row] >= score) {
         return;
      }
      // Slides lower rows down over row, so a name's old row is overwritten, never duplicated; a
      // tie leaves the older score above. A score of 45 going into 50, 40, 30 lands in row 1.
      for (; row > 0 && score > points[row - 1]; row--) {
         names[row] = names[row - 1];
         points[row] = points[row - 1];
      }
      names[row] = name;
      points[row] = score;
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      try {
         DataOutputStream out = new DataOutputStream(bytes);
         for (int i = 0; i < 10; i++) {
            out.writeUTF(names[i]);
            out.writeInt(points[i]);
         }
      } catch (IOException e) {
         System.out.println(e);
      }
      SaveGame.write("HighScores", bytes);
   }

   /**
    * Drops the cached rows, so the next read comes from the store; the stored scores stay.
    */
   static void clear() {
      names = null;
      points = null;
   }
}
