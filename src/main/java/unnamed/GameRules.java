/*
 * Level rules: the time limit starts at 35000 ms and drops 5000 ms per level, down to a floor of
 * 5000 ms (level 3 gives 25000). Lives are always 3.
 */
package unnamed;

public final class GameRules {
   public static long getTimeLimit(int level) {
      long minLimit = 5000L;
      long base = 35000L;
      long reduction = level - 1;
      reduction *= minLimit;
      long limit = base - reduction;
      return limit > minLimit ? limit : minLimit;
   }

   public static int getLives(int level) {
      return 3;
   }

   public static int getAreaHeight() {
      return Bubble.screenHeight;
   }
}
