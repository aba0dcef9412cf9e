/*
 * Simulates a golf shot as a sequence of Move nodes and then replays it node by node. fire turns
 * club, power, spin, terrain and wind into a straight line from start and builds nodes at 15 times
 * scale. It then bends them for crosswind, scales them back and drops repeated positions. For
 * clubs 14 and above it pads the tail and cuts it near the pin. Finally it classifies the landing
 * point through world. advanceNode hands out the nodes in order, while getEndPoint, result, score
 * and penalty report the outcome.
 */
package unnamed;

public class ShotPath {
   private CourseScreen world;
   private Move[] nodes;
   /**
    * Index of the last valid node; the array can be longer than this.
    */
   private int lastIndex;
   /**
    * Playback cursor for advanceNode; it is -1 when there is nothing to replay.
    */
   private int index;
   public int result;
   public Point target = new Point();
   public boolean penalty;
   public int score;

   public ShotPath(CourseScreen world) {
      this.world = world;
      this.index = -1;
   }

   public Point getEndPoint() {
      Point end = new Point();
      if (this.penalty) {
         end.set(this.target);
      } else {
         end.set(this.nodes[this.lastIndex].position);
      }

      return end;
   }

   public void fire(int club, int power, int spin, Point start, int aim, int terrain, Point pin, int windDirection, int windStrength) {
      GolfUtils.clamp(power, 10, 110);
      GolfUtils.clamp(spin, -10, 10);
      // Each unit of spin turns the heading by 2 degrees.
      int heading = Scoreboard.normalizeAngle(aim + 1 * (2 * spin));
      int strength = power;
      int reduction = 0;
      // Clubs 14 and above lose 80% of strength except on terrain 6 and 8. Terrain 5 or 3 takes 10
      // or 5 more, and terrain 8 takes 10 for those clubs. A club 14 shot at power 100 on terrain
      // 5 keeps 100 * (100 - 90) / 100 = 10.
      if (club >= 14 && terrain != 6 && terrain != 8) {
         reduction = 80;
      }

      if (terrain == 5) {
         reduction += 10;
      } else if (terrain == 3) {
         reduction += 5;
      } else if (terrain == 8 && club >= 14) {
         reduction += 10;
      }

      if (reduction > 0) {
         strength = strength * (100 - reduction) / 100;
      }

      // Full power adds a flat 15 after the reduction.
      if (power == 110) {
         strength += 15;
      }

      boolean windApplied = false;
      if (windStrength > 0) {
         int tolerance = 7;
         int windAngle = Scoreboard.angleForDirection(windDirection);
         // A heading within 7 degrees of the wind angle counts as along the wind. For angle 0,
         // both sides of 0/360 are checked, so heading 355 matches.
         boolean alignedWithWind = windAngle == 0 && (heading <= tolerance || heading >= 360 - tolerance) || Math.abs(windAngle - heading) <= tolerance;
         if (alignedWithWind) {
            if (club < 14) {
               // Along the wind, clubs under 14 lose windStrength percent, so strength 100 in wind
               // 3 becomes 97; other clubs lose 20% at wind 1 and 40% otherwise.
               strength = strength * (100 - windStrength) / 100;
            } else {
               int windPenalty = windStrength == 1 ? 20 : 40;
               strength = strength * (100 - windPenalty) / 100;
            }

            windApplied = true;
         }
      }

      // strength acts as a percentage of the club's distance.
      int distance = Scoreboard.clubDistance(club) * strength / 100;
      Point end = Scoreboard.offset(start, heading, distance, true);
      this.buildNodes(club, start, end);
      // Wind that is not along the shot bends the path instead
      if (!windApplied) {
         this.applyCurve(windDirection, windStrength, club, terrain);
      }

      // smoothNodes must run after applyCurve, because applyCurve works on the 15-times-scaled
      // positions.
      this.smoothNodes();
      if (club >= 14) {
         this.trimNodes(pin);
      }

      this.checkPenalty();
   }

   /**
    * Copies the next node into move and returns true while more nodes remain; the call that copies
    * the last node returns false and resets the cursor. With no path, or after the end, move gets
    * value 0 and the end point.
    */
   public boolean advanceNode(Move move) {
      if (this.nodes != null && this.index >= 0 && this.index <= this.lastIndex) {
         move.copyFrom(this.nodes[this.index]);
         ++this.index;
         if (this.index > this.lastIndex) {
            this.index = -1;
            return false;
         } else {
            return true;
         }
      } else {
         move.value = 0;
         move.position.set(this.getEndPoint());
         return false;
      }
   }

   private void buildNodes(int club, Point from, Point to) {
      // Clubs 14 and above build a flat path (peak 0) and get 4 spare slots for trimNodes.
      boolean rolling = club >= 14;
      byte steps = 50;
      int capacity = steps;
      if (rolling) {
         capacity = steps + 4;
      }

      this.nodes = new Move[capacity + 1];
      this.lastIndex = steps;
      this.index = 0;
      // Positions are kept at 15 times scale until smoothNodes divides them back
      int dx = (to.x - from.x) * 15;
      int dy = (to.y - from.y) * 15;
      Point origin = new Point();
      origin.x = from.x * 15;
      origin.y = from.y * 15;
      int peak = rolling ? 0 : 215;
      int half = this.lastIndex / 2;

      for(int step = 0; step <= this.lastIndex; ++step) {
         Move node = new Move();
         this.nodes[step] = node;
         // Straight-line interpolation over 50 steps gives 51 nodes.
         node.position.x = origin.x + dx * step / this.lastIndex;
         node.position.y = origin.y + dy * step / this.lastIndex;
         if (step != 0 && step != this.lastIndex && !rolling) {
            // value rises linearly to 215 at step 25 and falls back to 0 at both ends; step 10
            // gives 10 * 215 / 25 = 86.
            node.value = (step <= half ? step : this.lastIndex - step) * peak / half;
         } else {
            node.value = 0;
         }
      }

   }

   /**
    * Divides positions back to map scale, then removes each node whose position equals the last
    * kept one and shifts later nodes down. A, A, B becomes A, B with lastIndex 1. At least two
    * nodes are always kept.
    */
   public void smoothNodes() {
      for(int i = 0; i <= this.lastIndex; ++i) {
         Move node = this.nodes[i];
         node.position.x /= 15;
         node.position.y /= 15;
      }

      Point previous = new Point(this.nodes[0].position);
      int duplicates = 0;

      for(int i = 1; i <= this.lastIndex; ++i) {
         Move node = this.nodes[i];
         if (node.position.x == previous.x && node.position.y == previous.y) {
            ++duplicates;
         } else {
            this.nodes[i - duplicates].copyFrom(node);
            previous.set(node.position);
         }
      }

      this.lastIndex -= duplicates;
      if (this.lastIndex < 1) {
         this.lastIndex = 1;
      }

   }

   public void applyCurve(int direction, int strength, int club, int terrain) {
      // Direction 0 or zero strength means the path is not bent.
      if (direction == 0 || strength == 0) {
         return;
      }

      boolean shortClub = club < 14;
      Point drift = new Point();
      int length = GolfUtils.approximateDistance(this.nodes[0].position, this.nodes[this.lastIndex].position);
      // Drift is a percentage of the straight path length: windStrength percent for clubs under
      // 14, otherwise 20% or 40%.
      int amount = shortClub ? strength * length / 100 : (strength == 1 ? 20 : 40) * length / 100;
      // 707/1000 is about the cosine of 45 degrees, so diagonal directions split the drift across
      // both axes.
      int diagonal = 707 * amount / 1000;
      switch(direction) {
      // Directions 1, 3, 5 and 7 push along +y, +x, -y and -x, and the even directions push
      // diagonally between them.
      case 1:
         drift.y = amount;
         break;
      case 2:
         drift.x = diagonal;
         drift.y = diagonal;
         break;
      case 3:
         drift.x = amount;
         break;
      case 4:
         drift.x = diagonal;
         drift.y = -diagonal;
         break;
      case 5:
         drift.y = -amount;
         break;
      case 6:
         drift.y = -diagonal;
         drift.x = -diagonal;
         break;
      case 7:
         drift.x = -amount;
         break;
      case 8:
         drift.x = -diagonal;
         drift.y = diagonal;
      }

      // Drift grows with the square of the step, so the path bends more towards its end; at step
      // 25 of 50 the shift is 625/2500, a quarter of the full drift.
      int lastSquared = this.lastIndex * this.lastIndex;

      for(int i = 1; i <= this.lastIndex; ++i) {
         Move node = this.nodes[i];
         int shiftX = drift.x * i * i / lastSquared;
         int shiftY = drift.y * i * i / lastSquared;
         node.position.x += shiftX;
         node.position.y += shiftY;
      }

   }

   /**
    * With p as the old last index, padding rewrites the tail from p-3 as p-3, p-3, p-2, p-2, p-1,
    * p-1, p-1, p. This repeats end positions so the replay slows, and it needs the 4 spare slots
    * from buildNodes. Writes run from the top down, so each source is read before it is
    * overwritten.
    */
   public void trimNodes(Point pin) {
      if (this.lastIndex > 2) {
         int previousLast = this.lastIndex;
         this.lastIndex += 4;
         this.nodes[this.lastIndex] = new Move(this.nodes[previousLast]);
         this.nodes[this.lastIndex - 1] = new Move(this.nodes[previousLast - 1]);
         this.nodes[this.lastIndex - 2] = new Move(this.nodes[previousLast - 1]);
         this.nodes[this.lastIndex - 3] = new Move(this.nodes[previousLast - 1]);
         this.nodes[this.lastIndex - 4] = new Move(this.nodes[previousLast - 2]);
         this.nodes[this.lastIndex - 5] = new Move(this.nodes[previousLast - 2]);
         this.nodes[this.lastIndex - 6] = new Move(this.nodes[previousLast - 3]);
      }

      // Scans back from the second-last node while nodes stay within 3 of the pin. The first node
      // found within 1 becomes the new end, so the ball stops at the pin.
      for(int i = this.lastIndex - 1; i > 0; --i) {
         int distance = GolfUtils.approximateDistance(this.nodes[i].position, pin);
         if (distance > 3) {
            break;
         }

         if (distance <= 1) {
            this.lastIndex = i;
            break;
         }
      }

   }

   /**
    * When the landing point classifies as a penalty, penalty is set and the target becomes the start,
    * so getEndPoint then returns the start. result is classified again there.
    */
   private boolean checkPenalty() {
      // resetTarget is always true here, so a penalty always moves the target to the start.
      boolean resetTarget = true;
      Point end = this.getEndPoint();
      this.score = this.world.classifyPoint(end, true, true);
      this.result = this.score;
      if (!Scoreboard.isPenalty(this.result)) {
         return false;
      } else {
         this.penalty = true;
         if (resetTarget) {
            // nodes[0] holds the shot's start position after smoothing.
            this.target.set(this.nodes[0].position);
            this.result = this.world.classifyPoint(this.target, false, true);
         }

         return true;
      }
   }
}
