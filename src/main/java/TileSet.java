/**
 * Tiles shared by the whole game.
 */
final class TileSet {
   /**
    * Marks a wrecked car.
    */
   static Tile crash;

   /**
    * The class only holds static fields and is never instantiated.
    */
   private TileSet() {
   }
}
