package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps a StatsRecord as a single record in the RMS store "Stats".
 */
public class StatsStore {
   public StatsRecord stats;

   public boolean load() {
      this.stats = new StatsRecord();
      RecordStore store = null;

      try {
         store = RecordStore.openRecordStore("Stats", true);
         // Only a store with exactly one record is read. Its id is taken as the next id minus one,
         // which relies on that record being the last one added.
         if (store.getNumRecords() == 1) {
            int recordId = store.getNextRecordID();
            if (recordId > 0) {
               --recordId;
            }

            byte[] record = store.getRecord(recordId);
            if (record != null) {
               ByteArrayInputStream bytes = new ByteArrayInputStream(record);
               DataInputStream input = new DataInputStream(bytes);
               this.stats.version = input.readShort();
               // Fields are read only for version 2. Any other version keeps the defaults and is
               // marked 2, so the next save writes the current layout.
               if (this.stats.version == 2) {
                  this.stats.firstGames = input.readShort();
                  this.stats.secondGames = input.readShort();
                  this.stats.thirdGames = input.readShort();
                  this.stats.firstScore = input.readInt();
                  this.stats.secondScore = input.readInt();
                  this.stats.thirdScore = input.readInt();
                  this.stats.firstBonus = input.readShort();
                  this.stats.secondBonus = input.readShort();
                  this.stats.thirdBonus = input.readShort();
                  this.stats.penalties = input.readShort();
                  this.stats.extras = input.readShort();
                  this.stats.misses = input.readShort();
                  this.stats.countedSum = input.readShort();
                  this.stats.countedTotal = input.readShort();
                  this.stats.sumAll = input.readInt();
                  this.stats.hitCount = input.readShort();
                  this.stats.spare = input.readShort();
               } else {
                  this.stats.version = 2;
               }
            }
         } else {
            this.stats.version = 2;
         }
      } catch (Exception e) {
         // Any failure leaves stats null, and load returns false.
         this.stats = null;
      } finally {
         try {
            if (store != null) {
               store.closeRecordStore();
            }
         } catch (RecordStoreException e) {
         }
      }

      return this.stats != null;
   }

   /**
    * Replaces the single record with a new one. If records remain after the delete, it returns
    * false without writing.
    */
   public boolean save() {
      RecordStore store = null;

      try {
         store = RecordStore.openRecordStore("Stats", true);
         if (store.getNumRecords() == 1) {
            int recordId = store.getNextRecordID();
            if (recordId > 0) {
               --recordId;
            }

            store.deleteRecord(recordId);
         }

         if (store.getNumRecords() != 0) {
            return false;
         }

         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream output = new DataOutputStream(bytes);

         try {
            // Field order and widths (short or int) must match load exactly.
            output.writeShort(this.stats.version);
            output.writeShort(this.stats.firstGames);
            output.writeShort(this.stats.secondGames);
            output.writeShort(this.stats.thirdGames);
            output.writeInt(this.stats.firstScore);
            output.writeInt(this.stats.secondScore);
            output.writeInt(this.stats.thirdScore);
            output.writeShort(this.stats.firstBonus);
            output.writeShort(this.stats.secondBonus);
            output.writeShort(this.stats.thirdBonus);
            output.writeShort(this.stats.penalties);
            output.writeShort(this.stats.extras);
            output.writeShort(this.stats.misses);
            output.writeShort(this.stats.countedSum);
            output.writeShort(this.stats.countedTotal);
            output.writeInt(this.stats.sumAll);
            output.writeShort(this.stats.hitCount);
            output.writeShort(this.stats.spare);
            byte[] data = bytes.toByteArray();
            store.addRecord(data, 0, data.length);
         } catch (IOException e) {
         }
      } catch (Exception e) {
         // A failure clears stats, so load must run again before the getters are used.
         this.stats = null;
      } finally {
         try {
            if (store != null) {
               store.closeRecordStore();
            }
         } catch (RecordStoreException e) {
         }
      }

      return true;
   }

   public String buildSummary() {
      String summary = GolfUtils.formatThree(61, String.valueOf(this.getTotalGames()), GolfUtils.formatDecimal(this.getFirstPercent()), GolfUtils.formatDecimal(this.getSecondPercent())) + GolfUtils.formatThree(62, GolfUtils.formatDecimal(this.getThirdPercent()), String.valueOf(this.getAverageP()), String.valueOf(this.getPercentN()));
      summary = summary + GolfUtils.formatThree(63, String.valueOf(this.getRatioQ()), String.valueOf(this.stats.extras), String.valueOf(this.stats.penalties));
      summary = summary + GolfUtils.formatOne(64, String.valueOf(this.stats.thirdBonus + this.stats.firstBonus));
      // The format strings use 'q' as the line break marker.
      return summary.replace('q', '\n');
   }

   public int getTotalGames() {
      return this.stats.firstGames + this.stats.secondGames + this.stats.thirdGames;
   }

   public int getFirstPercent() {
      // Score per game times 100: a score of 7 over 20 games gives 35. No games gives 0 instead of
      // a division by zero.
      return this.stats.firstGames == 0 ? 0 : this.stats.firstScore * 100 / this.stats.firstGames;
   }

   public int getSecondPercent() {
      return this.stats.secondGames == 0 ? 0 : this.stats.secondScore * 100 / this.stats.secondGames;
   }

   public int getThirdPercent() {
      return this.stats.thirdGames == 0 ? 0 : this.stats.thirdScore * 100 / this.stats.thirdGames;
   }

   public short getRatioQ() {
      return this.getTotalGames() == 0 ? 0 : (short)(this.stats.hitCount * 100 / this.getTotalGames());
   }

   public short getPercentN() {
      return this.stats.countedTotal == 0 ? 0 : (short)(this.stats.countedSum * 100 / this.stats.countedTotal);
   }

   public short getAverageP() {
      // Average of sumAll over countedSum, so 720 over 10 gives 72.
      return this.stats.countedSum == 0 ? 0 : (short)(this.stats.sumAll / this.stats.countedSum);
   }
}
