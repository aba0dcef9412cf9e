/*
 * Stores one record of cumulative golf statistics in an RMS record store named "Stats" and derives
 * averages and percentages from it. load reads a fixed binary layout into a new StatsRecord, and
 * save rewrites that single record in the same field order. The getters and buildSummary read the
 * stats field, so load must succeed before they are used. load and save both set stats to null on
 * failure, and that is what their false return reports.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class StatsStore {
   /**
    * Null after a failed load or save.
    */
   public StatsRecord stats;

   public boolean load() {
      this.stats = new StatsRecord();
      RecordStore store = null;

      try {
         store = RecordStore.openRecordStore("Stats", true);
         // Only a store holding exactly one record is read; an empty or fuller store keeps the
         // fresh record, marked as version 2.
         if (store.getNumRecords() == 1) {
            // The ID read is one below the next ID to be assigned, which is the newest record.
            int recordId = store.getNextRecordID();
            if (recordId > 0) {
               --recordId;
            }

            byte[] record = store.getRecord(recordId);
            if (record != null) {
               ByteArrayInputStream bytes = new ByteArrayInputStream(record);
               DataInputStream input = new DataInputStream(bytes);
               this.stats.version = input.readShort();
               // Only layout version 2 is read. Any other version keeps the defaults of the new
               // StatsRecord and is marked 2, so the next save writes the current layout.
               if (this.stats.version == 2) {
                  // Field order and widths must match save exactly: version, three hole counts,
                  // three stroke totals as ints, eight shorts, an int distance and two shorts, 44
                  // bytes in all.
                  this.stats.par3Holes = input.readShort();
                  this.stats.par4Holes = input.readShort();
                  this.stats.par5Holes = input.readShort();
                  this.stats.par3Strokes = input.readInt();
                  this.stats.par4Strokes = input.readInt();
                  this.stats.par5Strokes = input.readInt();
                  this.stats.albatrosses = input.readShort();
                  this.stats.holesInOne = input.readShort();
                  this.stats.eagles = input.readShort();
                  this.stats.bogeys = input.readShort();
                  this.stats.birdies = input.readShort();
                  this.stats.pars = input.readShort();
                  this.stats.fairwaysHit = input.readShort();
                  this.stats.fairwayHoles = input.readShort();
                  this.stats.fairwayDistance = input.readInt();
                  this.stats.greensInRegulation = input.readShort();
                  this.stats.spare = input.readShort();
               } else {
                  this.stats.version = 2;
               }
            }
         } else {
            this.stats.version = 2;
         }
      } catch (Exception e) {
         // Any failure, including a record too short for the layout, leaves stats null so load
         // returns false.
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

   public boolean save() {
      RecordStore store = null;

      try {
         store = RecordStore.openRecordStore("Stats", true);
         if (store.getNumRecords() == 1) {
            int recordId = store.getNextRecordID();
            if (recordId > 0) {
               --recordId;
            }

            // The single existing record is deleted so that only the new one remains.
            store.deleteRecord(recordId);
         }

         // A store with more than one record is left untouched and save returns false; the finally
         // block still closes it.
         if (store.getNumRecords() != 0) {
            return false;
         }

         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream output = new DataOutputStream(bytes);

         try {
            // Must mirror the read order in load.
            output.writeShort(this.stats.version);
            output.writeShort(this.stats.par3Holes);
            output.writeShort(this.stats.par4Holes);
            output.writeShort(this.stats.par5Holes);
            output.writeInt(this.stats.par3Strokes);
            output.writeInt(this.stats.par4Strokes);
            output.writeInt(this.stats.par5Strokes);
            output.writeShort(this.stats.albatrosses);
            output.writeShort(this.stats.holesInOne);
            output.writeShort(this.stats.eagles);
            output.writeShort(this.stats.bogeys);
            output.writeShort(this.stats.birdies);
            output.writeShort(this.stats.pars);
            output.writeShort(this.stats.fairwaysHit);
            output.writeShort(this.stats.fairwayHoles);
            output.writeInt(this.stats.fairwayDistance);
            output.writeShort(this.stats.greensInRegulation);
            output.writeShort(this.stats.spare);
            byte[] data = bytes.toByteArray();
            store.addRecord(data, 0, data.length);
         } catch (IOException e) {
         }
      } catch (Exception e) {
         // A failure clears stats, so load must run again before the getters are used, and save
         // returns false.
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

   public String buildSummary() {
      // Par averages are hundredths passed through formatDecimal, while the other figures are
      // plain integers. Each 'q' in the joined text becomes a line break.
      String summary = GolfUtils.formatThree(61, String.valueOf(this.getHolesPlayed()), GolfUtils.formatDecimal(this.getPar3Average()), GolfUtils.formatDecimal(this.getPar4Average())) + GolfUtils.formatThree(62, GolfUtils.formatDecimal(this.getPar5Average()), String.valueOf(this.getAverageDrive()), String.valueOf(this.getFairwaysPercent()));
      summary = summary + GolfUtils.formatThree(63, String.valueOf(this.getGreensPercent()), String.valueOf(this.stats.birdies), String.valueOf(this.stats.bogeys));
      // Eagles and albatrosses are reported as one combined count.
      summary = summary + GolfUtils.formatOne(64, String.valueOf(this.stats.eagles + this.stats.albatrosses));
      return summary.replace('q', '\n');
   }

   public int getHolesPlayed() {
      return this.stats.par3Holes + this.stats.par4Holes + this.stats.par5Holes;
   }

   public int getPar3Average() {
      // Average strokes times 100, so 13 strokes over 4 par-3 holes gives 325; with no holes the
      // result is 0.
      return this.stats.par3Holes == 0 ? 0 : this.stats.par3Strokes * 100 / this.stats.par3Holes;
   }

   public int getPar4Average() {
      return this.stats.par4Holes == 0 ? 0 : this.stats.par4Strokes * 100 / this.stats.par4Holes;
   }

   public int getPar5Average() {
      return this.stats.par5Holes == 0 ? 0 : this.stats.par5Strokes * 100 / this.stats.par5Holes;
   }

   public short getGreensPercent() {
      // Greens are a percentage of all holes played, so 9 of 18 gives 50.
      return this.getHolesPlayed() == 0 ? 0 : (short)(this.stats.greensInRegulation * 100 / this.getHolesPlayed());
   }

   public short getFairwaysPercent() {
      // The fairway percentage counts only fairwayHoles, so 7 of 14 gives 50.
      return this.stats.fairwayHoles == 0 ? 0 : (short)(this.stats.fairwaysHit * 100 / this.stats.fairwayHoles);
   }

   public short getAverageDrive() {
      // Average of fairwayDistance over fairwaysHit, so 720 over 10 gives 72.
      return this.stats.fairwaysHit == 0 ? 0 : (short)(this.stats.fairwayDistance / this.stats.fairwaysHit);
   }
}
