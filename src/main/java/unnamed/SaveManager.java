/*
 * Serialises the game's persistent statics into a single record-store record and reads them back.
 * saveGame writes the fields with DataOutputStream in a fixed order, and loadGame reads them with
 * DataInputStream in exactly that order. Any field added or moved must change both methods alike,
 * or existing records will be misread. Both methods are static synchronized, so a save and a load
 * cannot interleave.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * 存档：记录库 GameCanvas.recordStoreName 中只有一条记录，用 DataOutputStream 顺序写入：
 * 人物（名称、等级、当前等级、经验、称号行）、购买（purchaseFlags、sendCounts、五键开通）、
 * 试玩（已玩次数、试玩结束标志）、歌曲（完成标记、五键提示、最高连击、最高积分）。
 * bonusStage 与 ultimateLength 不存，读档时由购买标志和等级推出。
 */
public final class SaveManager {

    /** 读档：没有记录（首次启动）时保持默认值。 */
    public static synchronized void loadGame() {
        try {
            // Passing true creates an empty store on first run instead of throwing, and
            // getNumRecords then returns 0.
            RecordStore store = RecordStore.openRecordStore(GameCanvas.recordStoreName, true);
            if (store.getNumRecords() > 0) {
                // Record IDs start at 1, so the record that saveGame's first addRecord created is
                // ID 1.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                ResultScreen.playerName = in.readUTF();
                ResultScreen.level = in.readInt();
                ResultScreen.currentLevel = in.readInt();
                ResultScreen.experience = in.readInt();
                ResultScreen.titleRow = in.readInt();
                BuyMenu.purchaseFlags = in.readShort();
                BuyMenu.sendCounts = in.readLong();
                BuyMenu.fiveKeyModeEnabled = in.readBoolean();
                GameCanvas.pendingFrames = in.readInt();
                GameCanvas.sessionStarted = in.readBoolean();
                // readFully fills songDone to its current length, so the array must be sized as it
                // was when saved. A shorter record throws EOFException, which the catch prints,
                // leaving earlier fields already assigned.
                in.readFully(GameScreen.songDone);
                GameScreen.fiveKeyStarted = in.readBoolean();
                GameScreen.bestScore = in.readInt();
                GameScreen.pointsCap = in.readInt();
                in.close();
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 双倍（purchaseFlags 第 1 位）买过则积分、经验翻倍
        ResultScreen.bonusStage = (BuyMenu.purchaseFlags >> 1 & 1) == 1 ? 2 : 1;
        ResultScreen.ultimateLength = ResultScreen.getUltimateLength();
    }

    /** 存档：整条记录重写，没有记录时新增。 */
    public static synchronized void saveGame() {
        RecordStore store = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // writeUTF needs a non-null string, so a missing name is stored as an empty one.
            out.writeUTF(ResultScreen.playerName == null ? "" : ResultScreen.playerName);
            out.writeInt(ResultScreen.level);
            out.writeInt(ResultScreen.currentLevel);
            out.writeInt(ResultScreen.experience);
            out.writeInt(ResultScreen.titleRow);
            out.writeShort(BuyMenu.purchaseFlags);
            out.writeLong(BuyMenu.sendCounts);
            out.writeBoolean(BuyMenu.fiveKeyModeEnabled);
            out.writeInt(GameCanvas.pendingFrames);
            out.writeBoolean(GameCanvas.sessionStarted);
            // The bytes are written raw with no length prefix; loading relies on songDone having
            // the same length.
            out.write(GameScreen.songDone, 0, GameScreen.songDone.length);
            out.writeBoolean(GameScreen.fiveKeyStarted);
            out.writeInt(GameScreen.bestScore);
            out.writeInt(GameScreen.pointsCap);
            // Closing flushes the DataOutputStream so toByteArray sees every field.
            out.close();
            byte[] data = bytes.toByteArray();

            store = RecordStore.openRecordStore(GameCanvas.recordStoreName, true);
            // The first save adds what becomes record 1; every later save overwrites that record.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The store is closed in finally whether writing succeeded or not, balancing the open
            // above.
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception e) {
                }
            }
        }
    }
}
