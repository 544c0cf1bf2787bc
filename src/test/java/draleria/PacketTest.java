/*
 * Checks SrpEventSyncPacket's byte format on its own. A packet is written into a Netty buffer and
 * read back, or a header is hand-written, and the decoded fields are compared.
 */
package draleria;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/** The status sync packet's encoding bounds, which the status sync rests on. */
public class PacketTest {

    @Test
    public void countIsCappedAtThirtyAndSlotBytesWrap() {
        // 35 entries, five past the cap of 30, each with level 200 and a distinct seconds value so
        // the last kept index can be told apart.
        int[] ids = new int[35];
        int[] levels = new int[35];
        int[] seconds = new int[35];
        for (int i = 0; i < 35; i++) {
            ids[i] = i;
            levels[i] = 200;
            seconds[i] = 100000 + i;
        }
        ByteBuf buf = Unpooled.buffer();
        new SrpEventSyncPacket(-1, 4, ids, levels, seconds).toBytes(buf);
        SrpEventSyncPacket read = new SrpEventSyncPacket();
        read.fromBytes(buf);
        assertEquals(-1, read.dimension);
        assertEquals(4, read.phase);
        assertEquals(30, read.count);
        assertEquals(29, read.ids[29]);
        // 200 written as one byte reads back as -56 (200 - 256), so levels travel as signed bytes.
        assertEquals(-56, read.levels[0]);
        // Seconds come back whole (100029), so they are not narrowed the way levels are.
        assertEquals(100029, read.seconds[29]);
        // No bytes are left over, so the writer emitted only the 30 capped entries.
        assertEquals(0, buf.readableBytes());
    }

    @Test
    public void countOutsideZeroToThirtyReadsAsEmpty() {
        // The header is dimension 0, phase 2 and a count byte. 31 is one past the cap and -1 is
        // negative, and each must decode as an empty packet.
        for (int count : new int[] {31, -1}) {
            ByteBuf buf = Unpooled.buffer();
            buf.writeInt(0);
            buf.writeInt(2);
            buf.writeByte(count);
            SrpEventSyncPacket read = new SrpEventSyncPacket();
            read.fromBytes(buf);
            assertEquals(0, read.count);
            assertEquals(0, read.ids.length);
        }
    }
}
