/*
 * Persists one ChargeInfo as a single record in an MIDP record store. openStore builds the store
 * name from prefix, name, channel and version and creates the store if it is missing. load reads
 * record 1 and save adds or overwrites record 1, and both close the store at the end. The payload
 * starts with the info's version int, and the other fields follow only when that version is lower
 * than the version argument. load and save therefore need the same arguments both to reach the
 * same store and to agree on the layout.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * 封装本地存储，read/write 用以管理计费和版本保存。
 */
public final class RecordStorage {

    /**
     * Returns null instead of throwing when the store can't be opened; with AUTHMODE_ANY and
     * writable true, other MIDlet suites on the device may open and write it too.
     */
    private static RecordStore openStore(String prefix, String name, String channel, String extra, int version) {
        RecordStore store = null;

        try {
            store = RecordStore.openRecordStore(buildStoreName(prefix, name, channel, extra, version), true, RecordStore.AUTHMODE_ANY, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return store;
    }

    private static String buildStoreName(String prefix, String name, String channel, String extra, int version) {
        // A null channel and an empty channel both become "00", so they map to the same store.
        if (channel == null || channel.length() == 0) {
            channel = "00";
        }

        if (extra != null) {
            extra.length();
        }

        StringBuffer buffer = new StringBuffer();
        // Example: prefix "a", name "b", an empty channel and version 3 give "dcnab003"; record
        // store names longer than 32 characters make openRecordStore throw, so openStore returns
        // null.
        buffer.append("dcn").append(prefix).append(name).append(channel).append(version);
        return buffer.toString();
    }

    /**
     * Returns null when the store can't be opened, holds no records, or fails while reading.
     * Otherwise the result always has its version set, and its other fields are filled only when
     * the saved version is below the version argument and the record is longer than four bytes.
     */
    public static ChargeInfo load(String prefix, String name, String channel, String extra, int version) {
        RecordStore store;
        if ((store = openStore(prefix, name, channel, extra, version)) == null) {
            return null;
        } else {
            try {
                if (store.getNumRecords() == 0) {
                    return null;
                } else {
                    // Record IDs start at 1, and save only ever writes record 1.
                    byte[] data = new byte[store.getRecordSize(1)];
                    int length = store.getRecord(1, data, 0);
                    ByteArrayInputStream byteStream = new ByteArrayInputStream(data, 0, length);
                    DataInputStream input = new DataInputStream(byteStream);
                    ChargeInfo info = new ChargeInfo();
                    int savedVersion = input.readInt();
                    info.version = savedVersion;
                    // A record of four bytes holds only the version, and then every other field
                    // keeps its constructor default.
                    if (savedVersion < version && data.length > 4) {
                        // This read order must mirror save exactly: price, number, content, tip,
                        // count, free number, free content, flag, state, timestamp.
                        info.chargePrice = input.readInt();
                        info.chargeNumber = input.readUTF();
                        info.chargeContent = input.readUTF();
                        info.chargeTip = input.readUTF();
                        info.chargeCount = input.readInt();
                        info.freeNumber = input.readUTF();
                        info.freeContent = input.readUTF();
                        info.flag = input.readBoolean();
                        info.state = input.readInt();
                        info.timestamp = input.readLong();
                    }

                    byteStream.close();
                    input.close();
                    return info;
                }
            } catch (Exception e) {
                // After a read failure the finally block still closes the store, and control falls
                // through to the null return below.
                e.printStackTrace();
            } finally {
                try {
                    store.closeRecordStore();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return null;
        }
    }

    /**
     * Does nothing when the store can't be opened; a write failure is printed, and the finally
     * block still closes the store.
     */
    public static void save(ChargeInfo info, String prefix, String name, String channel, String extra, int version) {
        RecordStore store;
        if ((store = openStore(prefix, name, channel, extra, version)) != null) {
            try {
                try {
                    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                    DataOutputStream output;
                    (output = new DataOutputStream(byteStream)).writeInt(info.version);
                    // When info.version is not below version, only the version int is written, and
                    // load reads that back as a version-only record.
                    if (info.version < version) {
                        output.writeInt(info.chargePrice);
                        output.writeUTF(info.chargeNumber);
                        output.writeUTF(info.chargeContent);
                        output.writeUTF(info.chargeTip);
                        output.writeInt(info.chargeCount);
                        output.writeUTF(info.freeNumber);
                        output.writeUTF(info.freeContent);
                        output.writeBoolean(info.flag);
                        output.writeInt(info.state);
                        output.writeLong(info.timestamp);
                    }

                    byte[] data = byteStream.toByteArray();
                    // In an empty store, addRecord creates the record with ID 1; after that,
                    // setRecord replaces record 1 in place.
                    if (store.getNumRecords() == 0) {
                        store.addRecord(data, 0, data.length);
                    } else {
                        store.setRecord(1, data, 0, data.length);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

            } finally {
                try {
                    store.closeRecordStore();
                } catch (RecordStoreNotOpenException e) {
                    e.printStackTrace();
                } catch (RecordStoreException e) {
                    e.printStackTrace();
                }

            }

        }
    }
}
